package com.sylavo.expensecapture.family.data

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/** One collection under `families/{familyId}`; [copyId] puts a document id onto a copy of an item. */
class FamilyCollectionRepository<T : Any>(
    firestore: FirebaseFirestore,
    familyId: String,
    collection: String,
    private val type: Class<T>,
    private val copyId: (T, String) -> T,
) {
    private val ref = firestore.collection("families").document(familyId).collection(collection)

    fun observeAll(orderBy: String, descending: Boolean): Flow<List<T>> =
        ref.orderBy(orderBy, if (descending) Query.Direction.DESCENDING else Query.Direction.ASCENDING).observe(type, copyId)

    suspend fun add(item: T): FamilyResult<String> = familyResult { ref.add(item).await().id }

    suspend fun update(id: String, field: String, value: Any?): FamilyResult<Unit> =
        familyResult { ref.document(id).update(field, value).await() }

    suspend fun delete(id: String): FamilyResult<Unit> = familyResult { ref.document(id).delete().await() }
}

/** Live results of a query, each document read as [type] with its id put on by [copyId]. */
fun <T> Query.observe(type: Class<T>, copyId: (T, String) -> T = { item, _ -> item }): Flow<List<T>> = callbackFlow {
    val registration = addSnapshotListener { snapshot, error ->
        if (error != null) close(error)
        else if (snapshot != null) trySend(snapshot.documents.mapNotNull { d -> d.toObject(type)?.let { copyId(it, d.id) } })
    }
    awaitClose { registration.remove() }
}

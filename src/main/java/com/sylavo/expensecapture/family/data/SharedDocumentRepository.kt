/*
 * Reads a family's document records newest first and adds new ones through the shared collection
 * helper. It logs a document_added event with the file name only when the add succeeds.
 */
package com.sylavo.expensecapture.family.data

import com.google.firebase.firestore.FirebaseFirestore
import com.sylavo.expensecapture.family.model.SharedDocument
import kotlinx.coroutines.flow.Flow

/** Records of a family's uploaded documents (`documents` collection); the files live in Storage. */
class SharedDocumentRepository(
    firestore: FirebaseFirestore = FirebaseFirestore.getInstance(),
    familyId: String,
    private val eventStream: EventStreamRepository = EventStreamRepository(firestore),
) {
    /**
     * copyId fills each record's id from its Firestore document id.
     */
    private val repo = FamilyCollectionRepository(firestore, familyId, "documents", SharedDocument::class.java) { d, id -> d.copy(id = id) }

    fun observe(): Flow<List<SharedDocument>> = repo.observeAll("createdAt", true)

    suspend fun add(doc: SharedDocument, actorName: String): FamilyResult<String> =
        repo.add(doc).alsoLog(eventStream, doc.familyId, "document_added", doc.createdByUserId, actorName, "name" to doc.name)
}

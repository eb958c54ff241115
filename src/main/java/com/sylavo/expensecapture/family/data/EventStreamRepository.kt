package com.sylavo.expensecapture.family.data

import com.google.firebase.firestore.FirebaseFirestore
import com.sylavo.expensecapture.family.model.FamilyEvent
import kotlinx.coroutines.flow.Flow

/** A family's activity feed, stored in its `events` collection. */
class EventStreamRepository(private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()) {
    private fun repo(familyId: String) =
        FamilyCollectionRepository(firestore, familyId, "events", FamilyEvent::class.java) { e, id -> e.copy(id = id) }

    suspend fun log(event: FamilyEvent): FamilyResult<String> = repo(event.familyId).add(event)

    /** Newest first. */
    fun observe(familyId: String): Flow<List<FamilyEvent>> = repo(familyId).observeAll("timestamp", true)
}

/** Logs an event when this result is a success, and returns the result unchanged. */
internal suspend fun <R : FamilyResult<*>> R.alsoLog(
    events: EventStreamRepository, familyId: String, type: String, actorId: String, actorName: String,
    vararg data: Pair<String, String>,
): R {
    if (this is FamilyResult.Success<*>) {
        events.log(FamilyEvent(familyId = familyId, type = type, actorId = actorId, actorName = actorName,
            timestamp = System.currentTimeMillis(), data = mapOf(*data)))
    }
    return this
}

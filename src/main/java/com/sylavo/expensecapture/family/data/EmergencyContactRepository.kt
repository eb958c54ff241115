/*
 * Manages one family's emergency contacts by passing storage to a FamilyCollectionRepository bound
 * to the emergencyContacts collection. After each successful add, it records an
 * emergency_contact_added event through EventStreamRepository. Observing and deleting pass
 * straight through and log no event.
 */
package com.sylavo.expensecapture.family.data

import com.google.firebase.firestore.FirebaseFirestore
import com.sylavo.expensecapture.family.model.EmergencyContact
import com.sylavo.expensecapture.family.model.FamilyEvent
import kotlinx.coroutines.flow.Flow

/** Repository for a family's emergency contacts, stored in the `emergencyContacts` collection. */
class EmergencyContactRepository(
    firestore: FirebaseFirestore = FirebaseFirestore.getInstance(),
    familyId: String,
    private val eventStream: EventStreamRepository = EventStreamRepository(firestore),
) {
    /**
     * copyId lets the generic repository put an id into a contact by copying it with that id.
     */
    private val repo = FamilyCollectionRepository(
        firestore, familyId, "emergencyContacts",
        EmergencyContact::class.java, copyId = { item, id -> item.copy(id = id) },
    )

    /** Live snapshots of all emergency contacts, ordered by creation time. */
    fun observeAll(): Flow<List<EmergencyContact>> = repo.observeAll("createdAt", false)

    suspend fun add(contact: EmergencyContact, actorId: String, actorName: String): FamilyResult<String> {
        val result = repo.add(contact)
        // The event is logged only when the add succeeds. A failure is returned unchanged and
        // nothing is logged.
        if (result is FamilyResult.Success) {
            eventStream.log(
                FamilyEvent(
                    familyId = contact.familyId,
                    type = "emergency_contact_added",
                    actorId = actorId,
                    actorName = actorName,
                    timestamp = System.currentTimeMillis(),
                    data = mapOf("name" to contact.name),
                ),
            )
        }
        return result
    }

    suspend fun delete(contactId: String): FamilyResult<Unit> = repo.delete(contactId)
}

/*
 * Runs FamilyRepository and SharedTaskRepository against the default FirebaseFirestore instance
 * and then reads documents and flows back. The invite test follows one code from `inviteMember`
 * through `joinFamily` to the members and memberships flows, and shows that a code works only
 * once. The task test checks that completing a task writes the task and exactly one event to
 * EventStreamRepository, and that a failed update writes none. Random ids keep each run's data
 * apart.
 */
package com.sylavo.expensecapture.family

import com.google.firebase.firestore.FirebaseFirestore
import com.sylavo.expensecapture.family.data.EventStreamRepository
import com.sylavo.expensecapture.family.data.FamilyRepository
import com.sylavo.expensecapture.family.data.FamilyResult
import com.sylavo.expensecapture.family.data.SharedTaskRepository
import com.sylavo.expensecapture.family.model.FamilyRole
import com.sylavo.expensecapture.family.model.SharedTask
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.UUID

class FamilyRepositoryTest {
    private val db = FirebaseFirestore.getInstance()
    /**
     * Random ids keep families, users and tasks from earlier runs out of each test's queries.
     */
    private fun newId() = UUID.randomUUID().toString()

    @Test
    fun inviteStoresNormalisedPhoneAndItsCodeLetsAnotherUserJoinOnce() = runBlocking {
        val repo = FamilyRepository(db)
        val owner = newId()
        val joiner = newId()
        // The cast throws if `createFamily` returns a Failure, which ends the test there.
        val familyId = (repo.createFamily("Sharmas", owner, "Asha") as FamilyResult.Success).value

        val invitation = repo.inviteMember(familyId, owner, "098765 43210", FamilyRole.ADMIN)
        val stored = db.collection("invitations").document(invitation.id).get().await()
        // "098765 43210" is stored as "919876543210": the space and the leading 0 are dropped and
        // 91 is put in front.
        assertEquals("919876543210", stored.getString("recipientPhoneDigits"))

        // The code is sent in lower case and still accepted, so the comparison ignores case.
        assertEquals(FamilyResult.Success(familyId), repo.joinFamily(invitation.inviteCode.lowercase(), joiner, "Ravi"))
        val members = repo.observeMembers(familyId).first()
        // The owner comes first. The joiner takes the role named in the invitation, not a default
        // one.
        assertEquals(listOf(owner to FamilyRole.OWNER, joiner to FamilyRole.ADMIN), members.map { it.userId to it.role })
        // The ADMIN role brings the `manageMembers` permission.
        assertTrue(members.last().permissions.manageMembers)
        // The new member's membership carries the family's name.
        assertEquals("Sharmas", repo.observeMemberships(joiner).first().single().familyName)
        // A code is used up once someone joins with it.
        assertTrue(repo.joinFamily(invitation.inviteCode, newId(), "Other") is FamilyResult.Failure)
    }

    @Test
    fun completingSharedTaskShowsItCompletedAndLogsOneEvent() = runBlocking {
        // No `createFamily` call is made. The task and event repositories only need a family id.
        val familyId = newId()
        val tasks = SharedTaskRepository(db, familyId)
        val events = EventStreamRepository(db)
        tasks.add(SharedTask(familyId = familyId, title = "Buy milk", createdByUserId = "u1"), "Asha")
        val task = tasks.observe().first().single()

        // Completion records the completing user and name, separate from the task's creator.
        assertEquals(FamilyResult.Success(Unit), tasks.setCompleted(task, true, "u2", "Ravi"))
        assertTrue(tasks.observe().first().single().completed)
        val logged = events.observe(familyId).first()
        // Exactly one task_completed event is logged, with the completer's name as actor.
        assertEquals(listOf("Ravi"), logged.filter { it.type == "task_completed" }.map { it.actorName })

        // A failed update logs nothing.
        assertTrue(tasks.setCompleted(task.copy(id = "missing"), false, "u2", "Ravi") is FamilyResult.Failure)
        // The event count is the same as before the failed call.
        assertEquals(logged.size, events.observe(familyId).first().size)
    }
}

package com.sylavo.expensecapture.splitpay

import com.sylavo.expensecapture.splitpay.data.SplitPayRepository
import com.sylavo.expensecapture.splitpay.data.SplitPayResult
import com.sylavo.expensecapture.splitpay.model.ParticipantStatus
import com.sylavo.expensecapture.splitpay.model.SmartSplit
import com.sylavo.expensecapture.splitpay.model.SmartSplitParticipant
import com.sylavo.expensecapture.splitpay.model.UserPayProfile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.UUID

class SplitPayRepositoryTest {
    @Test
    fun splitShowsInSecondParticipantsOweListUntilSettledOrDeleted() = runBlocking {
        val repo = SplitPayRepository()
        val friend = UUID.randomUUID().toString()
        // "9" plus nine random digits gives a ten-digit number that is unlikely to match a profile
        // saved by an earlier run.
        val phone = "9" + (100000000..999999999).random()
        repo.saveProfile(UserPayProfile(uid = friend, name = "Ravi", phone = "+91 $phone"))
        // The lookup uses "0…" while the profile stores "+91 …", so both forms must reduce to the
        // same number.
        val match = repo.findUserByPhone("0$phone")!!
        assertEquals(friend, match.uid)

        val split = SmartSplit(description = "Dinner", totalAmount = 900.0, payerId = UUID.randomUUID().toString(), payerName = "Asha")
        // The guest has no user id, so only the registered participant's share can appear in the
        // friend's lists.
        val id = (repo.createSplit(split, listOf(
            SmartSplitParticipant(displayName = "Guest", phone = "919000000000", isGuest = true, shareAmount = 300.0),
            SmartSplitParticipant(displayName = "Ravi", participantUserId = match.uid, shareAmount = 300.0),
        )) as SplitPayResult.Success).value
        val owed = repo.observeSplitsIOwe(friend).first().single()
        // The owed entry points at the new split and carries the 300 share.
        assertEquals(id to 300.0, owed.splitId to owed.shareAmount)
        assertEquals("Dinner", repo.getSplitOnce(id)?.description)

        // A confirmed share leaves "I owe" for the history.
        repo.updateParticipantStatus(id, owed.id, ParticipantStatus.CONFIRMED)
        assertTrue(repo.observeSplitsIOwe(friend).first().isEmpty())
        assertEquals(owed.id, repo.observeHistory(friend).first().single().id)
        repo.updateParticipantStatus(id, owed.id, ParticipantStatus.PENDING)

        // Deletion takes the split and its current participants, and reports Success.
        assertEquals(SplitPayResult.Success(Unit), repo.deleteSplit(repo.getSplitOnce(id)!!, repo.observeParticipants(id).first()))
        assertTrue(repo.observeSplitsIOwe(friend).first().isEmpty())
        assertTrue(repo.observeParticipants(id).first().isEmpty())
        // After deletion the split itself is gone, not just its participants.
        assertNull(repo.getSplitOnce(id))
    }
}

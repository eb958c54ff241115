/*
 * Validates the split form, then in a coroutine resolves unchecked phone numbers to registered
 * users, builds one SmartSplit plus a SmartSplitParticipant per usable row, and hands both to the
 * repository. Rows count only when name and phone are non-blank and the share parses as a Double;
 * any other row is dropped without an error. On success the repository's returned string goes to
 * onCreated, and on failure its message goes into the shared error state. Lookup results are
 * written back onto the entries (matchedUserId, checked), so entries already checked are not
 * looked up again.
 */
package com.sylavo.expensecapture.splitpay.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sylavo.expensecapture.splitpay.data.SplitPayRepository
import com.sylavo.expensecapture.splitpay.data.SplitPayResult
import com.sylavo.expensecapture.splitpay.data.normalizePhoneNumber
import com.sylavo.expensecapture.splitpay.model.ParticipantStatus
import com.sylavo.expensecapture.splitpay.model.SmartSplit
import com.sylavo.expensecapture.splitpay.model.SmartSplitParticipant
import com.sylavo.expensecapture.splitpay.model.UserPayProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CreateSplitAction(
    private val participants: SnapshotStateList<ParticipantEntry>,
    private val coroutineScope: CoroutineScope,
    private val amountText: MutableState<String>,
    private val description: MutableState<String>,
    private val error: MutableState<String>,
    private val uid: String,
    private val displayName: String,
    private val repository: SplitPayRepository,
    private val onCreated: (String) -> Unit,
    private val payProfile: State<UserPayProfile?>,
) : () -> Unit {
  override fun invoke() {
    // "12.50" gives 12.5, while "" or "12,50" give null, which fails the check below.
    val total = amountText.value.toDoubleOrNull()
    // A row with name and phone but share "abc" is dropped here, not reported.
    val validParticipants =
        participants
            .filter { it.name.isNotBlank() && it.phone.isNotBlank() }
            .mapNotNull { participant -> participant.share.toDoubleOrNull()?.let { participant to it } }
    // Only the total is range-checked here; each share is used exactly as parsed.
    if (description.value.isBlank() ||
            total == null ||
            total <= 0.0 ||
            validParticipants.isEmpty()) {
      error.value = "Fill in the amount, description, and at least one person's share"
      return
    }
    coroutineScope.launch {
      // Resolve phone numbers that have not been looked up yet to registered users.
      validParticipants.forEach { (participant, _) ->
        if (!participant.checked) {
          val normalized = normalizePhoneNumber(participant.phone)
          // A number that normalizes to blank is not looked up and stays unchecked, so with no
          // earlier match it becomes a guest below.
          if (normalized.isNotBlank()) {
            val match = repository.findUserByPhone(normalized)
            // A null match makes the participant a guest through isGuest below.
            participant.matchedUserId = match?.uid
            participant.checked = true
          }
        }
      }
      val split =
          SmartSplit(
              description = description.value.trim(),
              totalAmount = total,
              payerId = uid,
              payerName = displayName,
              payerUpiId = payProfile.value?.upiId.orEmpty(),
              createdAt = System.currentTimeMillis(),
              updatedAt = System.currentTimeMillis(),
          )
      val participantModels =
          validParticipants.map { (participant, share) ->
            SmartSplitParticipant(
                displayName = participant.name.trim(),
                phone = normalizePhoneNumber(participant.phone),
                participantUserId = participant.matchedUserId,
                isGuest = participant.matchedUserId == null,
                shareAmount = share,
                status = ParticipantStatus.PENDING,
                payerName = split.payerName,
                splitDescription = split.description,
            )
          }
      // This runs only after every lookup above has finished, since they are awaited one after
      // another in this coroutine.
      when (val result = repository.createSplit(split, participantModels)) {
        is SplitPayResult.Success -> onCreated(result.value)
        is SplitPayResult.Failure -> error.value = result.message
      }
    }
  }
}

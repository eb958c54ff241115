/*
 * Renders one row of a lazy list as a ParticipantCard and wires its callbacks to payment actions.
 * The index picks the participant from items. Every other value is captured at construction and
 * shared by all rows. hasAttemptedUpi is read during composition, so changing it recomposes the
 * card. UPI taps launch a payment intent through the shared launcher, status taps write through
 * the repository in the given scope, and sharing opens a system chooser with a text link.
 */
package com.sylavo.expensecapture.splitpay.ui

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.sylavo.expensecapture.splitpay.data.SplitPayRepository
import com.sylavo.expensecapture.splitpay.model.ParticipantStatus
import com.sylavo.expensecapture.splitpay.model.SmartSplit
import com.sylavo.expensecapture.splitpay.model.SmartSplitParticipant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ParticipantItemContent(
    private val items: List<SmartSplitParticipant>,
    private val currentUserId: String?,
    private val isPayer: Boolean,
    private val hasAttemptedUpi: MutableState<Boolean>,
    private val currentSplit: SmartSplit,
    private val upiLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val coroutineScope: CoroutineScope,
    private val repository: SplitPayRepository,
    private val splitId: String,
    private val context: Context,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException if the lazy list asks for more rows than items holds.
        val participant = items[index]
        ParticipantCard(
            participant = participant,
            isMe = participant.participantUserId == currentUserId,
            isPayer = isPayer,
            hasAttemptedUpi = hasAttemptedUpi.value,
            onUpiPayTap = {
                val vpa = currentSplit.payerUpiId
                if (vpa.isNotBlank()) upiLauncher.launch(
                    UpiPay.payIntent(
                        vpa, currentSplit.payerName, participant.shareAmount, currentSplit.description
                    )
                )
            },
            onPayNow = {
                coroutineScope.launch {
                    // onMarkPaid below writes CONFIRMED instead. Both writes are launched in the
                    // shared scope rather than awaited by the card.
                    repository.updateParticipantStatus(splitId, participant.id, ParticipantStatus.PAID_VIA_UPI)
                }
            },
            onMarkPaid = {
                coroutineScope.launch {
                    // The job is fire-and-forget, so a failed update surfaces only through the
                    // scope's own error handling.
                    repository.updateParticipantStatus(splitId, participant.id, ParticipantStatus.CONFIRMED)
                }
            },
            onSharePayLink = {
                val link = "https://payments.example/pay/?s=$splitId&p=${participant.id}"
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    // %.2f rounds to two decimals, so a share of 33.333 prints as 33.33. The
                    // decimal separator follows the default locale.
                    putExtra(Intent.EXTRA_TEXT,
                        "Hi ${participant.displayName}, you owe ₹${String.format("%.2f", participant.shareAmount)} for \"${currentSplit.description}\". Pay here: $link"
                    )
                }
                context.startActivity(Intent.createChooser(shareIntent, "Share payment link"))
            },
        )
    }
}

package com.sylavo.expensecapture.splitpay.ui

import androidx.compose.runtime.Composable

import kotlinx.coroutines.launch

/**
 * Every participant row shares the same isPayer flag and hasAttemptedUpi state.
 */
internal class ParticipantItemContent(
    private val items: List<*>,
    private val currentUserId: String?,
    private val isPayer: Boolean,
    private val hasAttemptedUpi: androidx.compose.runtime.MutableState<Boolean>,
    private val currentSplit: com.sylavo.expensecapture.splitpay.model.SmartSplit,
    private val upiLauncher: androidx.activity.compose.ManagedActivityResultLauncher<android.content.Intent, androidx.activity.result.ActivityResult>,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val repository: com.sylavo.expensecapture.splitpay.data.SplitPayRepository,
    private val splitId: String,
    private val context: android.content.Context,
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        // The cast is unchecked, so items must hold only SmartSplitParticipant or the row throws
        // ClassCastException.
        val participant = items[index] as com.sylavo.expensecapture.splitpay.model.SmartSplitParticipant
        // The UPI tap does nothing when payerUpiId is blank.
        com.sylavo.expensecapture.splitpay.ui.ParticipantCard(
            participant = participant,
            isMe = participant.participantUserId == currentUserId,
            isPayer = isPayer,
            hasAttemptedUpi = hasAttemptedUpi.value,
            onUpiPayTap = {
                val vpa = currentSplit.payerUpiId
                if (vpa.isNotBlank()) upiLauncher.launch(
                    com.sylavo.expensecapture.splitpay.ui.UpiPay.payIntent(
                        vpa, currentSplit.payerName, participant.shareAmount, currentSplit.description
                    )
                )
            },
            onPayNow = {
                coroutineScope.launch {
                    // Cancelling coroutineScope also cancels a status write that is still pending.
                    repository.updateParticipantStatus(splitId, participant.id, com.sylavo.expensecapture.splitpay.model.ParticipantStatus.PAID_VIA_UPI)
                }
            },
            onMarkPaid = {
                coroutineScope.launch {
                    // This sets CONFIRMED, a different status from the PAID_VIA_UPI set by
                    // onPayNow.
                    repository.updateParticipantStatus(splitId, participant.id, com.sylavo.expensecapture.splitpay.model.ParticipantStatus.CONFIRMED)
                }
            },
            onSharePayLink = {
                val link = "https://payments.example/pay/?s=$splitId&p=${participant.id}"
                val shareIntent = android.content.Intent(android.content.Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    // String.format uses the default locale, so 250.5 shows as "250.50", or
                    // "250,50" in comma locales.
                    putExtra(android.content.Intent.EXTRA_TEXT,
                        "Hi ${participant.displayName}, you owe ₹${String.format("%.2f", participant.shareAmount)} for \"${currentSplit.description}\". Pay here: $link"
                    )
                }
                context.startActivity(android.content.Intent.createChooser(shareIntent, "Share payment link"))
            },
        )
    }
}

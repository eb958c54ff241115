/*
 * Checks the form fields and, only when they pass, records one expense through the view model and
 * then navigates back; otherwise nothing happens.
 */
package com.sylavo.expensecapture.ui.splitexpenses

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

class SubmitSplitExpenseAction(
    private val participants: SnapshotStateList<ParticipantInput>,
    private val viewModel: SplitExpensesViewModel,
    private val onBack: () -> Unit,
    private val amountText: MutableState<String>,
    private val descriptionText: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        // Null for empty or non-numeric text such as "12,50".
        val total = amountText.value.toDoubleOrNull()
        // Named participants with a parseable share, as (name, share) pairs
        val validParticipants = participants.filter { it.name.isNotBlank() }.mapNotNull { entry ->
            val share = entry.share.toDoubleOrNull() ?: return@mapNotNull null
            entry.name to share
        }
        // Blank-name or unparseable-share entries are silently dropped, and shares are not checked
        // against the total.
        if (descriptionText.value.isNotBlank()
            && total != null && total > 0.0 && validParticipants.isNotEmpty()) {
            viewModel.addExpense(
                description = descriptionText.value,
                amount = total,
                timestamp = System.currentTimeMillis(),
                participants = validParticipants
            )
            // Runs only after addExpense returns.
            onBack()
        }
    }
}

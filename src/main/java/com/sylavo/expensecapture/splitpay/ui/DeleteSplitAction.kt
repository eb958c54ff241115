/*
 * Deletes a split as a no-argument callback. It sets isDeleting, clears any earlier error, then
 * launches a coroutine that asks the repository to delete the split along with the current
 * participants. On success it clears the flags and calls onBack; on failure it stores the message
 * in deleteError.
 */
package com.sylavo.expensecapture.splitpay.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.sylavo.expensecapture.splitpay.data.SplitPayRepository
import com.sylavo.expensecapture.splitpay.data.SplitPayResult
import com.sylavo.expensecapture.splitpay.model.SmartSplit
import com.sylavo.expensecapture.splitpay.model.SmartSplitParticipant

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Deletes the split; leaves the screen on success, otherwise shows the error. */
@Suppress("LongParameterList")
internal class DeleteSplitAction(
    private val splitToDelete: SmartSplit?,
    private val coroutineScope: CoroutineScope,
    private val isDeleting: MutableState<Boolean>,
    private val deleteError: MutableState<String?>,
    private val repository: SplitPayRepository,
    private val onBack: () -> Unit,
    private val participants: State<List<SmartSplitParticipant>>,
    private val showDeleteConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // With no split set, the call does nothing and no state changes.
        val split = splitToDelete ?: return
        isDeleting.value = true
        deleteError.value = null
        coroutineScope.launch {
            // Participants are read when the coroutine runs, not when invoke is called, so the
            // repository gets the list as it stands at that moment.
            val parts = participants.value
            when (val result = repository.deleteSplit(split, parts)) {
                is SplitPayResult.Success -> {
                    isDeleting.value = false
                    showDeleteConfirm.value = false
                    onBack()
                }
                is SplitPayResult.Failure -> {
                    isDeleting.value = false
                    deleteError.value = result.message
                }
            }
        }
    }
}

/*
 * Zero-argument callable that deletes one row through the view model, hides the delete
 * confirmation, then navigates back.
 */
package com.sylavo.expensecapture.ui.splitexpenses

import androidx.compose.runtime.MutableState

internal class DeleteExpenseAction(
    private val viewModel: SplitExpensesViewModel,
    private val row: SplitExpenseRow,
    private val onBack: () -> Unit,
    private val showDeleteConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteExpense(row)
        showDeleteConfirm.value = false
        // Back navigation runs only after the delete call returns.
        onBack()
    }
}

/*
 * Function object that clears all diagnostics through the view model and then lowers the shared
 * flag that shows the clear confirmation.
 */
package com.sylavo.expensecapture.ui.diagnostics

import androidx.compose.runtime.MutableState

internal class ClearAllAction(
    private val viewModel: DiagnosticsViewModel,
    private val showClearConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        viewModel.clearAll()
        // The flag drops only after clearAll has been called.
        showClearConfirm.value = false
    }
}

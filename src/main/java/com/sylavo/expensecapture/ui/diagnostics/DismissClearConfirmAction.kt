/*
 * Function object that closes the clear confirmation by lowering the shared flag, without clearing
 * any entries.
 */
package com.sylavo.expensecapture.ui.diagnostics

import androidx.compose.runtime.MutableState

internal class DismissClearConfirmAction(
    private val showClearConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showClearConfirm.value = false
    }
}

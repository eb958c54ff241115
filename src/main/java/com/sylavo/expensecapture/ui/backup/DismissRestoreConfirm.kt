/*
 * Acts as a no-argument callback that sets the shared restore confirmation flag to false.
 */
package com.sylavo.expensecapture.ui.backup

import androidx.compose.runtime.MutableState

private class DismissRestoreConfirm(private val showRestoreConfirm: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        showRestoreConfirm.value = false
    }
}

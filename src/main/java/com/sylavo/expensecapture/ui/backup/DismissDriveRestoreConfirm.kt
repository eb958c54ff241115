/*
 * Acts as a no-argument callback that sets the shared Drive restore confirmation flag to false.
 */
package com.sylavo.expensecapture.ui.backup

import androidx.compose.runtime.MutableState

private class DismissDriveRestoreConfirm(private val showDriveRestoreConfirm: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        showDriveRestoreConfirm.value = false
    }
}

/*
 * Callback that hides the add dialog by clearing its shown flag, adding no task.
 */
package com.sylavo.expensecapture.ui.projects

import androidx.compose.runtime.MutableState

internal class CloseAddDialogAction(private val showAddDialogState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showAddDialogState.value = false
    }
}

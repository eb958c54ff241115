/*
 * Hides the delete confirmation by setting its shared flag to false.
 */
package com.sylavo.expensecapture.splitpay.ui

import androidx.compose.runtime.MutableState

internal class DismissDeleteConfirmAction(private val showDeleteConfirm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showDeleteConfirm.value = false }
}

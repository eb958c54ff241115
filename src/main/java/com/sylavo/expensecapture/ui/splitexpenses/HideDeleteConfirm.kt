/*
 * Callable that only clears the shared delete-confirmation flag, dismissing it without deleting
 * anything.
 */
package com.sylavo.expensecapture.ui.splitexpenses

import androidx.compose.runtime.MutableState

internal class HideDeleteConfirm(
    private val showDeleteConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = false
    }
}

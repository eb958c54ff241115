/*
 * Runs the optional move-up callback when invoked; null does nothing.
 */
package com.sylavo.expensecapture.ui.home

internal class DashboardSectionRowMoveUp(
    private val onMoveUp: (() -> Unit)?,
) : () -> Unit {
    override fun invoke() {
        onMoveUp?.invoke()
    }
}

/*
 * Runs the optional move-down callback when invoked; null does nothing.
 */
package com.sylavo.expensecapture.ui.home

internal class DashboardSectionRowMoveDown(
    private val onMoveDown: (() -> Unit)?,
) : () -> Unit {
    override fun invoke() {
        onMoveDown?.invoke()
    }
}

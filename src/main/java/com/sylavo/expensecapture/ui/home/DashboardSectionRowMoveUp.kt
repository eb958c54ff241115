package com.sylavo.expensecapture.ui.home

/**
 * A null onMoveUp makes a tap do nothing.
 */
private class DashboardSectionRowMoveUp(
    private val onMoveUp: (() -> Unit)?,
) : () -> Unit {
    override fun invoke() {
        onMoveUp?.invoke()
    }
}

package com.sylavo.expensecapture.ui.home

/**
 * Adapts the switch callback to a no-argument toggle.
 */
internal class DashboardSectionRowToggle(
    private val onToggle: () -> Unit,
) : (Boolean) -> Unit {
    // The switch state is ignored; the caller decides the new visibility.
    override fun invoke(checked: Boolean) {
        onToggle()
    }
}

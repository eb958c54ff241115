/*
 * Wraps the morning briefing view model's dismiss call as a plain no-argument function.
 */
package com.sylavo.expensecapture.ui.home

private class DismissMorningAction(
    private val morningViewModel: MorningBriefingViewModel,
) : () -> Unit {
    override fun invoke() = morningViewModel.dismiss()
}

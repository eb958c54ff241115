/*
 * Builds a spoken morning briefing from the current morning state and passes that text to the
 * supplied speak function.
 */
package com.sylavo.expensecapture.ui.home

import androidx.compose.runtime.State

internal class SpeakBriefingAction(
    private val goodMorningGreeting: String,
    private val nothingNeedsAttention: String,
    private val speak: (String) -> Unit,
    private val morningState: State<MorningBriefingUiState>,
) : () -> Unit {
    override fun invoke() {
        // The state is read at each call rather than at construction, so the text always matches
        // the latest briefing. A null lead item becomes the nothing-needs-attention text, and null
        // home or spend lines are dropped, giving for example "greeting. lead. home line".
        val text = listOfNotNull(
            goodMorningGreeting,
            morningState.value.leadItem ?: nothingNeedsAttention,
            morningState.value.homeLine,
            morningState.value.yesterdaySpendLine,
        ).joinToString(". ")
        speak(text)
    }
}

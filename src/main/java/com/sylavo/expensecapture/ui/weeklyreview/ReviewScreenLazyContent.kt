package com.sylavo.expensecapture.ui.weeklyreview

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance

// A cast written with `as` checks the Kotlin arity (2 for a ComposableLambda) and throws; this one does not.
@Suppress("UNCHECKED_CAST")
private fun <T> Any.asItemContent(): T = this as T

// Content of the review screen's LazyColumn: three items, each backed by a keyed composable lambda.
internal class ReviewScreenLazyContent(
    private val uiStateDelegate: State<ReviewUiState>,
    private val viewModel: ReviewViewModel
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Call order sets the on-screen order, top to bottom; only this first item is given the
        // view model.
        lazyColumn.item(content = composableLambdaInstance(1365222620, true, WeekNoteItem(uiStateDelegate, viewModel)).asItemContent())
        // Items two and three receive only the UI state. Each lambda's fixed numeric key should
        // stay distinct from the others.
        lazyColumn.item(content = composableLambdaInstance(-1005051117, true, WeekSpendItem(uiStateDelegate)).asItemContent())
        lazyColumn.item(content = composableLambdaInstance(261019668, true, WeekProgressItem(uiStateDelegate)).asItemContent())
    }
}

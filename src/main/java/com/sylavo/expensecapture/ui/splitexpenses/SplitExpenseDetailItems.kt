/*
 * Fills a lazy list with one header item for the row, then one item per participant of that row.
 */
package com.sylavo.expensecapture.ui.splitexpenses

import androidx.compose.foundation.lazy.LazyListScope

internal class SplitExpenseDetailItems(
    private val row: SplitExpenseRow,
    private val viewModel: SplitExpensesViewModel
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        lazyListScope.item(content = { RowHeaderContent(row)(this) })
        val participants = row.participants
        // Each index i picks participants[i] for its key, content type and content alike.
        lazyListScope.items(
            count = participants.size,
            key = ParticipantKeyFn(ParticipantKey, participants),
            contentType = ParticipantContentTypeFn(ParticipantContentType, participants),
            itemContent = { ParticipantItemContent(participants, viewModel)(this, it) }
        )
    }
}

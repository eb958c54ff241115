package com.sylavo.expensecapture.ui.splitexpenses

import androidx.compose.foundation.lazy.LazyListScope
import com.sylavo.expensecapture.data.db.entity.SplitParticipantEntity

internal class SplitExpenseDetailItems(
    private val row: SplitExpenseRow,
    private val viewModel: SplitExpensesViewModel
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // The header item comes before the participant items, so it always sits at the top of the
        // detail list.
        lazyListScope.item(content = { RowHeaderContent(row)(this) })
        val participants = row.participants
        val key: ((SplitParticipantEntity) -> Any)? =
            ParticipantKey
        val contentType: (SplitParticipantEntity) -> Any? =
            ParticipantContentType
        // The count, key and content-type lambdas all use the same participants list, so every
        // index they receive falls within it.
        lazyListScope.items(
            count = participants.size,
            key = key?.let { ParticipantKeyFn(it, participants) },
            contentType = ParticipantContentTypeFn(contentType, participants),
            itemContent = { ParticipantItemContent(participants, viewModel)(this, it) }
        )
    }
}

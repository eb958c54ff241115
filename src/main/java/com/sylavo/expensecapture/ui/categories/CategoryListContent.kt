/*
 * Supplies lazy-list content: each call reads the current category list and registers one item per
 * entry, drawn by CategoryItemContent with the shared pending-delete holder.
 */
package com.sylavo.expensecapture.ui.categories

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.sylavo.expensecapture.data.db.entity.CategoryEntity

/** Adds one row per category to the list. */
internal class CategoryListContent(
    private val categories: State<List<CategoryEntity>>,
    private val pendingDelete: MutableState<CategoryEntity?>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // One snapshot feeds the count, the keys and the item content, so all three see the same
        // list.
        val cats = categories.value
        scope.items(
            count = cats.size,
            key = { idx -> cats[idx].id },
            contentType = { null },
            itemContent = CategoryItemContent(cats, pendingDelete),
        )
    }
}

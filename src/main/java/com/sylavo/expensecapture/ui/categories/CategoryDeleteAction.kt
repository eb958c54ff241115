/*
 * A no-argument callback bound to one category that asks the view model to delete it, then clears
 * the shared pending-delete holder.
 */
package com.sylavo.expensecapture.ui.categories

import androidx.compose.runtime.MutableState
import com.sylavo.expensecapture.data.db.entity.CategoryEntity

/** Deletes the category and closes the delete confirmation dialog. */
internal class CategoryDeleteAction(
    private val viewModel: CategoriesViewModel,
    private val category: CategoryEntity,
    private val pendingDelete: MutableState<CategoryEntity?>,
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteCategory(category)
        // Set to null unconditionally, even if the holder now names another category.
        pendingDelete.value = null
    }
}

/*
 * A no-argument callback that clears the shared pending-delete holder and leaves all category data
 * untouched.
 */
package com.sylavo.expensecapture.ui.categories

import androidx.compose.runtime.MutableState
import com.sylavo.expensecapture.data.db.entity.CategoryEntity

/** Dismisses the delete confirmation dialog. */
internal class CancelDeleteAction(
    private val pendingDelete: MutableState<CategoryEntity?>,
) : () -> Unit {
    override fun invoke() {
        // Null means that no category is waiting for confirmation.
        pendingDelete.value = null
    }
}

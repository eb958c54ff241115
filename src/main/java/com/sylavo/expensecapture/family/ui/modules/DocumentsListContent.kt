/*
 * Supplies lazy-list content that emits one DocumentItem row per shared document, reading the
 * State each time it is invoked.
 */
package com.sylavo.expensecapture.family.ui.modules

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State

import com.sylavo.expensecapture.family.model.SharedDocument

internal class DocumentsListContent(
    private val documents: State<List<SharedDocument>>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Keying rows by id keeps each row's identity as the list changes, so ids must be unique
        // within the list.
        scope.items(documents.value,
                key = { it.id }
        ) { document ->
            DocumentItem(document = document)
        }
    }
}

/*
 * Adds one card per unresolved message to a lazy list, taking the message list from State each
 * time this content lambda runs. Tapping a card stores that message in the shared selection state,
 * and the card's handle, snooze and delete actions pass the same message to the view model.
 */
package com.sylavo.expensecapture.ui.review

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.sylavo.expensecapture.data.db.entity.UnparsedMessageEntity

// LazyColumn content that lists the unresolved messages, one card per message.
private class UnresolvedMessagesContent(
    private val unresolved: State<List<UnparsedMessageEntity>>,
    private val selectedMessage: MutableState<UnparsedMessageEntity?>,
    private val viewModel: UnparsedReviewViewModel
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // The key and itemContent lookups both index into this one snapshot, so they always see
        // the same list.
        val messages = unresolved.value
        // An empty list adds no items, and message ids must be unique because Compose rejects
        // duplicate keys.
        scope.items(
            count = messages.size,
            key = { messages[it].id },
            contentType = { null },
            itemContent = { index ->
                val message = messages[index]
                UnparsedMessageCard(
                    message = message,
                    onClick = { selectedMessage.value = message },
                    onMarkHandled = { viewModel.markHandled(message) },
                    onSnooze = { viewModel.snooze(message) },
                    onDelete = { viewModel.delete(message) }
                )
            }
        )
    }
}

/*
 * Lets the user deal with messages stored as unparsed: dismiss them, mark them handled, snooze
 * them, delete them, or turn them into manual transactions. The unresolved list comes from the
 * DAO's flow with snoozed entries filtered out. Each action is a one-shot coroutine in
 * viewModelScope, and the list updates through the DAO flow, not through local state.
 * UnparsedMessageCard only lays out one message and hands its button taps to the caller.
 */
package com.sylavo.expensecapture.ui.review

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sylavo.expensecapture.data.db.dao.UnparsedMessageDao
import com.sylavo.expensecapture.data.db.entity.TransactionDirection
import com.sylavo.expensecapture.data.db.entity.TransactionSource
import com.sylavo.expensecapture.data.db.entity.UnparsedMessageEntity
import com.sylavo.expensecapture.data.repository.TransactionRepository
import com.sylavo.expensecapture.finance.FinanceInsightsRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Messages the parser could not read (NEW and not snoozed), and what the user does with them. */
class UnparsedReviewViewModel(
    private val dao: UnparsedMessageDao,
    private val repository: TransactionRepository,
) : ViewModel() {
    /**
     * The clock is read only when the DAO emits, so a message whose snooze ends reappears only at
     * the next emission. WhileSubscribed() with no timeout stops the upstream as soon as the last
     * collector leaves.
     */
    val unresolved: StateFlow<List<UnparsedMessageEntity>> = dao.observeUnresolved()
        .map { list -> list.filter { it.snoozedUntil <= System.currentTimeMillis() } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), emptyList())

    /**
     * Starts the suspend block and returns at once, so callers get no result and no failure back.
     */
    private fun run(block: suspend () -> Unit) { viewModelScope.launch { block() } }

    fun dismiss(id: Long) = run { dao.setStatus(id, "DISMISSED") }
    fun markHandled(message: UnparsedMessageEntity) = run { dao.setStatus(message.id, "HANDLED") }
    /**
     * Stores a copy with snoozedUntil set FinanceInsightsRepository.DAY past the current time.
     * Until then the filter above hides the message.
     */
    fun snooze(message: UnparsedMessageEntity) = run { dao.update(message.copy(snoozedUntil = System.currentTimeMillis() + FinanceInsightsRepository.DAY)) }
    fun delete(message: UnparsedMessageEntity) = run { dao.delete(message) }

    fun convertToTransaction(
        message: UnparsedMessageEntity, amount: Double, merchant: String,
        direction: TransactionDirection, categoryId: Long, date: Long,
    ) = run {
        // The two steps run in order in one coroutine, so the message is marked HANDLED only after
        // the transaction is added. If the insert throws, the message keeps its status.
        repository.addManualTransaction(amount, direction, merchant, categoryId, date, TransactionSource.UNPARSED_REVIEW)
        dao.setStatus(message.id, "HANDLED")
    }
}

/**
 * The whole card is clickable, the body is cut off at three lines, and the three buttons only call
 * the lambdas they are given.
 */
@Composable
internal fun UnparsedMessageCard(
    message: UnparsedMessageEntity,
    onClick: () -> Unit,
    onMarkHandled: () -> Unit,
    onSnooze: () -> Unit,
    onDelete: () -> Unit,
) = Card(Modifier.fillMaxWidth().padding(8.dp).clickable(onClick = onClick)) {
    Column(Modifier.padding(12.dp)) {
        Text(message.sender, style = MaterialTheme.typography.titleSmall)
        Text(message.body, maxLines = 3, style = MaterialTheme.typography.bodySmall)
        Text(message.reason, style = MaterialTheme.typography.labelSmall)
        Row {
            TextButton(onMarkHandled) { Text("Handled") }
            TextButton(onSnooze) { Text("Snooze") }
            TextButton(onDelete) { Text("Delete") }
        }
    }
}

/*
 * Merges five database flows into one list of timed lines from the last seven days and shows it
 * newest first. Transactions, finished tasks, habit check-ins and notes each map to a
 * TimelineEntry through their own time field. The cutoff and the sort are applied after merging,
 * so they hold for every source alike.
 */
package com.sylavo.expensecapture.ui.timeline

import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.TransactionDirection
import com.sylavo.expensecapture.ui.productivity.ListScreen
import com.sylavo.expensecapture.ui.productivity.formatTime
import com.sylavo.expensecapture.util.startMillis
import kotlinx.coroutines.flow.combine
import java.time.LocalDate

/**
 * at is in epoch millis and is used both for the cutoff and for ordering.
 */
internal data class TimelineEntry(val at: Long, val text: String)

/** Transactions, finished tasks, habit check-ins and notes of the last seven days, newest first. */
@Composable
fun ContextTimelineScreen(app: App, onNavigateBack: () -> Unit) {
    val db = app.database
    /**
     * remember has no keys, so from is computed once. A screen left open past midnight keeps its
     * old window.
     */
    val entries by remember {
        // Six days back plus today makes seven days in all.
        val from = LocalDate.now().minusDays(6).startMillis()
        combine(
            db.transactionDao().observeBetween(from, Long.MAX_VALUE), db.taskDao().observeAll(), db.habitDao().observeAll(),
            db.habitDao().observeChecks(), db.noteDao().observeAll(),
        ) { txs, tasks, habits, checks, notes ->
            val names = habits.associate { it.id to it.name }
            (txs.map { TimelineEntry(it.timestampMillis, (if (it.direction == TransactionDirection.DEBIT) "Spent" else "Received") + " ₹%.0f · ${it.merchantRaw}".format(it.amount)) } +
                tasks.mapNotNull { t -> t.completedAt?.takeIf { t.done }?.let { TimelineEntry(it, "Finished ${t.title}") } } +
                checks.map { TimelineEntry(it.checkedAt, "Checked in ${names[it.habitId] ?: "a habit"}") } +
                notes.map { TimelineEntry(it.createdAt, it.text) })
                .filter { it.at >= from }.sortedByDescending { it.at }
        }
    }.collectAsState(emptyList())
    ListScreen("Timeline", onNavigateBack, null) {
        // Items carry no key, so each row is identified by its position.
        items(entries) { ListItem(headlineContent = { Text(it.text) }, supportingContent = { Text(formatTime(it.at, "EEE d MMM, HH:mm")) }) }
    }
}

/*
 * Shows the stored tasks as check rows and adds new ones through a dialog. Toggling goes through
 * toggled(), which also sets or clears completedAt. Due dates come from endOfDay, which turns
 * typed yyyy-mm-dd text into the end of that day in millis. Every write launches in the screen's
 * scope, and the list changes only through the observed flow.
 */
package com.sylavo.expensecapture.ui.tasks

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.TaskEntity
import com.sylavo.expensecapture.ui.productivity.CheckRow
import com.sylavo.expensecapture.ui.productivity.InputDialog
import com.sylavo.expensecapture.ui.productivity.ListScreen
import com.sylavo.expensecapture.ui.productivity.PRIORITY_LABELS
import com.sylavo.expensecapture.ui.productivity.formatTime
import com.sylavo.expensecapture.util.endMillis
import kotlinx.coroutines.launch
import java.time.LocalDate

/** Done toggled; a finished task records when it was finished. */
internal fun TaskEntity.toggled() = copy(done = !done, completedAt = if (done) null else System.currentTimeMillis())

/** The end of the day typed as yyyy-mm-dd, or null when blank or unreadable. */
internal fun endOfDay(text: String) = text.trim().takeIf { it.isNotEmpty() }?.let { runCatching { LocalDate.parse(it).endMillis() }.getOrNull() }

/** Tasks with priority and due date: add, toggle, delete. */
@Composable
fun TaskListScreen(app: App, onNavigateBack: () -> Unit) {
    val dao = app.database.taskDao()
    val tasks by remember { dao.observeAll() }.collectAsState(emptyList())
    val scope = rememberCoroutineScope()
    var adding by remember { mutableStateOf(false) }
    ListScreen("Tasks", onNavigateBack, { adding = true }) {
        items(tasks, key = { it.id }) { t ->
            val due = t.dueAt?.let { " · due " + formatTime(it) } ?: ""
            // The priority is clamped to indexes 0 to 2, so a stored value of 5 shows the label at
            // index 2 instead of throwing.
            CheckRow(t.title, stringResource(PRIORITY_LABELS[t.priority.coerceIn(0, 2)]) + due, t.done,
                { scope.launch { dao.update(t.toggled()) } }, { scope.launch { dao.delete(t) } })
        }
    }
    // The early return keeps the dialog and its priority state out of composition when not adding.
    // Priority is remembered only while the dialog is shown, so each new dialog starts at 1.
    if (!adding) return
    var priority by remember { mutableIntStateOf(1) }
    InputDialog("New task", listOf("Title", "Due date (yyyy-mm-dd)"), { adding = false }, { (title, due) ->
        if (title.isNotBlank()) scope.launch { dao.insert(TaskEntity(title = title.trim(), priority = priority, dueAt = endOfDay(due))) }
        adding = false
    }, initial = listOf("", LocalDate.now().toString())) {
        Row { PRIORITY_LABELS.forEachIndexed { i, label -> FilterChip(priority == i, { priority = i }, { Text(stringResource(label)) }) } }
    }
}

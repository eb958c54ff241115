/*
 * Lists the habits from the habit DAO with a done-today mark and a streak worked out from the
 * stored check days. Checks are kept as (habit id, epoch day) rows; toggling today inserts or
 * deletes today's row. Deleting a habit removes its checks first.
 */
package com.sylavo.expensecapture.ui.habits

import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.HabitCheckEntity
import com.sylavo.expensecapture.data.db.entity.HabitEntity
import com.sylavo.expensecapture.ui.productivity.CheckRow
import com.sylavo.expensecapture.ui.productivity.InputDialog
import com.sylavo.expensecapture.ui.productivity.ListScreen
import kotlinx.coroutines.launch
import java.time.LocalDate

/** Days in a row ending today, or ending yesterday while today is still open. */
internal fun streak(days: Set<Long>, today: Long): Int {
    // With days {10, 11, 12} and today 13, counting starts at 12 and gives 3. With today 12 it
    // also gives 3. If neither today nor yesterday is in the set, the result is 0.
    var day = if (today in days) today else today - 1
    var n = 0
    while (day in days) { n++; day-- }
    return n
}

/** Habits with done-today and streak: add, toggle today, delete. */
@Composable
fun HabitsScreen(app: App, onNavigateBack: () -> Unit) {
    val dao = app.database.habitDao()
    val habits by remember { dao.observeAll() }.collectAsState(emptyList())
    val checks by remember { dao.observeChecks() }.collectAsState(emptyList())
    val scope = rememberCoroutineScope()
    var adding by remember { mutableStateOf(false) }
    // Recomputed on each recomposition as the local date in the system zone, counted in days since
    // the epoch.
    val today = LocalDate.now().toEpochDay()
    ListScreen("Habits", onNavigateBack, { adding = true }) {
        items(habits, key = { it.id }) { h ->
            val days = checks.filter { it.habitId == h.id }.map { it.epochDay }.toSet()
            // Today's check row for this habit, used for both the insert and the delete.
            val check = HabitCheckEntity(h.id, today)
            CheckRow(h.name, "Streak: ${streak(days, today)} days", today in days,
                { scope.launch { if (today in days) dao.deleteCheck(check) else dao.insertCheck(check) } },
                { scope.launch { dao.deleteChecks(h.id); dao.delete(h) } })
        }
    }
    if (adding) InputDialog("New habit", listOf("Name"), { adding = false }, { (name) ->
        if (name.isNotBlank()) scope.launch { dao.insert(HabitEntity(name = name.trim())) }
        // A blank name adds nothing, but the dialog still closes.
        adding = false
    })
}

/*
 * Lists the goals from the goal DAO, each with its progress as text and as a bar. The add callback
 * given to ListScreen sets adding, which opens a three-field dialog that inserts a goal. Tapping a
 * row sets editing, which opens a one-field dialog that updates that goal's progress. Database
 * writes run on the composition's coroutine scope, and each dialog closes whether or not its input
 * was usable.
 */
package com.sylavo.expensecapture.ui.goals

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.GoalEntity
import com.sylavo.expensecapture.ui.productivity.CheckRow
import com.sylavo.expensecapture.ui.productivity.ConstantProgress
import com.sylavo.expensecapture.ui.productivity.InputDialog
import com.sylavo.expensecapture.ui.productivity.ListScreen
import com.sylavo.expensecapture.ui.tasks.endOfDay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * A target of zero or less gives 0, so there is no division by zero. Other results are clamped to
 * 0..1: progress 150 of 100 gives 1.0 (100%), and 25 of 200 gives 0.125 (shown as 13%).
 */
internal fun goalFraction(g: GoalEntity): Float = if (g.target <= 0) 0f else (g.progress / g.target).toFloat().coerceIn(0f, 1f)

/**
 * Whole values lose their ".0": 5.0 becomes "5", while 2.5 stays "2.5".
 */
private fun fmt(v: Double) = if (v % 1 == 0.0) v.toLong().toString() else v.toString()

/** Goals with target, progress and an optional deadline: add, tap to update progress, delete. */
@Composable
fun GoalsScreen(app: App, onNavigateBack: () -> Unit) {
    val dao = app.database.goalDao()
    // The flow is remembered so that recompositions keep collecting the same query instead of
    // starting a new one.
    val goals by remember { dao.observeAll() }.collectAsState(emptyList())
    val scope = rememberCoroutineScope()
    var adding by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<GoalEntity?>(null) }
    ListScreen("Goals", onNavigateBack, { adding = true }) {
        items(goals, key = { it.id }) { g ->
            Column {
                // The third and fourth arguments pass null and an empty lambda. The delete
                // callback removes the goal, and tapping the row opens the progress dialog.
                CheckRow(g.title, "${fmt(g.progress)} of ${fmt(g.target)} · ${(goalFraction(g) * 100).roundToInt()}%", null, {},
                    { scope.launch { dao.delete(g) } }, onClick = { editing = g })
                LinearProgressIndicator(ConstantProgress(goalFraction(g)), Modifier.fillMaxWidth())
            }
        }
    }
    // The answers are destructured in the order of the labels, so the label list and the (title,
    // target, deadline) pattern must stay aligned.
    if (adding) InputDialog("New goal", listOf("Title", "Target", "Deadline (yyyy-mm-dd, optional)"), { adding = false }, { (title, target, deadline) ->
        val t = target.toDoubleOrNull()
        // A blank title or a non-numeric target saves nothing. The deadline text, even when empty,
        // is passed to endOfDay.
        if (title.isNotBlank() && t != null) scope.launch { dao.insert(GoalEntity(title = title.trim(), target = t, deadline = endOfDay(deadline))) }
        adding = false
    })
    editing?.let { g ->
        InputDialog("Progress of ${g.title}", listOf("Progress"), { editing = null }, { (p) ->
            p.toDoubleOrNull()?.let { scope.launch { dao.update(g.copy(progress = it)) } }
            editing = null
        }, initial = listOf(fmt(g.progress)))
    }
}

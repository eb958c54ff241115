/*
 * Builds the productivity home. It observes tasks, habits, habit checks and goals, and reduces
 * them with todaySummary into today's counts and focus list. It then renders a column of cards
 * from that summary. The score, focus and habit cards all read the same TodaySummary, recomputed
 * on every recomposition from the latest flow values. Navigation is left to the caller through one
 * callback per destination. The pillar chips appear only when a non-empty list is passed.
 */
package com.sylavo.expensecapture.ui.productivity

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FamilyRestroom
import androidx.compose.material.icons.filled.HowToReg
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.R
import com.sylavo.expensecapture.data.db.entity.HabitCheckEntity
import com.sylavo.expensecapture.data.db.entity.TaskEntity
import com.sylavo.expensecapture.ui.common.AccentInfoCard
import com.sylavo.expensecapture.ui.common.cardSurfaceColor
import com.sylavo.expensecapture.ui.goals.goalFraction
import com.sylavo.expensecapture.ui.navigation.Pillar
import com.sylavo.expensecapture.util.startMillis
import java.time.LocalDate
import kotlin.math.roundToInt

/**
 * Indexed by task priority: 0 is high, 1 medium and 2 low. Callers clamp the priority into 0..2
 * before indexing.
 */
internal val PRIORITY_LABELS = listOf(R.string.prod_priority_high, R.string.prod_priority_medium, R.string.prod_priority_low)

/**
 * tasksTotal counts tasks done today plus the focus list, so it measures today's workload rather
 * than all tasks.
 */
internal data class TodaySummary(val tasksDone: Int, val tasksTotal: Int, val habitsDone: Int, val habitsTotal: Int, val focus: List<TaskEntity>)

/** Today's tasks: those due by tonight and not done (the focus, by priority) plus those finished today. */
internal fun todaySummary(tasks: List<TaskEntity>, habitCount: Int, checks: List<HabitCheckEntity>, today: LocalDate = LocalDate.now()): TodaySummary {
    val start = today.startMillis()
    val end = today.plusDays(1).startMillis()
    // A done task with a null completedAt is treated as time 0, so it never counts as done today.
    val done = tasks.count { it.done && (it.completedAt ?: 0) >= start }
    // Focus is every open task due before tomorrow's start, overdue ones included, ordered by
    // priority number and then by due time. For example: A is done this morning, B is open and due
    // yesterday with priority 2, C is open and due tonight with priority 0, and D is open with no
    // due time. This gives done 1, focus [C, B] and tasksTotal 3.
    val focus = tasks.filter { !it.done && it.dueAt != null && it.dueAt < end }.sortedWith(compareBy({ it.priority }, { it.dueAt }))
    // habitsDone counts the check rows whose epoch day is today's.
    return TodaySummary(done, done + focus.size, checks.count { it.epochDay == today.toEpochDay() }, habitCount, focus)
}

/** The productivity pillar's home; [pillars] feed the pillar switch. */
@Composable
internal fun <P : Pillar> ProductivityHome(
    app: App, onPendingApprovals: () -> Unit, onHabits: () -> Unit, onGoals: () -> Unit, onProjects: () -> Unit,
    onWeeklyReview: () -> Unit, onNotes: () -> Unit, onJournal: () -> Unit, onUtilities: () -> Unit, onTimeline: () -> Unit,
    onLedger: () -> Unit, onProfile: () -> Unit, onFamily: () -> Unit, onTasks: () -> Unit, pillars: List<P>, onSelectPillar: (P) -> Unit,
) {
    val db = app.database
    // Each flow is created once inside remember, so recomposition keeps collecting the same flow.
    val tasks by remember { db.taskDao().observeAll() }.collectAsState(emptyList())
    val habits by remember { db.habitDao().observeAll() }.collectAsState(emptyList())
    val checks by remember { db.habitDao().observeChecks() }.collectAsState(emptyList())
    val goals by remember { db.goalDao().observeAll() }.collectAsState(emptyList())
    // Derived each time the screen recomposes, so it always matches the latest collected lists.
    val s = todaySummary(tasks, habits.size, checks)
    val quickActions = QuickActionsItem(onLedger, onNotes, onHabits, onTasks)
    Scaffold(topBar = {
        TopAppBar(title = { Text("Productivity") }, actions = {
            IconButton(onFamily) { Icon(Icons.Filled.FamilyRestroom, "Family") }
            IconButton(onProfile) { Icon(Icons.Filled.Person, "Profile") }
        })
    }) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The chip row is left out when pillars is empty.
            if (pillars.isNotEmpty()) item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) { pillars.forEach { p -> AssistChip({ onSelectPillar(p) }, { Text(stringResource(p.label)) }) } }
            }
            item { ScoreCard(s) }
            item {
                Section(stringResource(R.string.prod_todays_focus)) {
                    Text(pluralStringResource(R.plurals.prod_tasks_planned, s.focus.size, s.focus.size))
                    if (s.focus.isEmpty()) Text(stringResource(R.string.prod_nothing_due_today))
                    // At most three focus tasks are listed, each prefixed by its priority label.
                    // With five tasks, the suffix below reports 2 more.
                    s.focus.take(3).forEach { Text(stringResource(PRIORITY_LABELS[it.priority.coerceIn(0, 2)]) + " · " + it.title) }
                    if (s.focus.size > 3) Text(stringResource(R.string.prod_more_suffix, s.focus.size - 3))
                    TextButton(onTasks) { Text(stringResource(R.string.prod_view_all_tasks)) }
                }
            }
            item {
                Section(stringResource(R.string.prod_habits_legend), onHabits) {
                    // The all-done text needs at least one habit. With no habits, the count form
                    // shows 0 of 0.
                    Text(if (s.habitsTotal > 0 && s.habitsDone >= s.habitsTotal) stringResource(R.string.prod_all_habits_done)
                    else stringResource(R.string.prod_habits_done_count, s.habitsDone, s.habitsTotal))
                }
            }
            item {
                Section(stringResource(R.string.prod_goal_progress), onGoals) {
                    // Only the first three goals are shown. The percent is goalFraction times 100,
                    // rounded, so 0.456 shows as 46%.
                    goals.take(3).forEach { g ->
                        val f = goalFraction(g)
                        Text("${g.title} · ${(f * 100).roundToInt()}%")
                        LinearProgressIndicator(ConstantProgress(f), Modifier.fillMaxWidth())
                    }
                }
            }
            item {
                AccentInfoCard(Icons.Filled.HowToReg, MaterialTheme.colorScheme.primary, "Pending approvals", null,
                    Modifier.clickable(onClick = onPendingApprovals))
            }
            item { Text(stringResource(R.string.prod_quick_actions), style = MaterialTheme.typography.titleMedium) }
            item { with(quickActions) { Content() } }
            item { Text(stringResource(R.string.home_explore), style = MaterialTheme.typography.titleMedium) }
            item { ProductivityHomeScreenItemContent(onTimeline, onProjects, onJournal, onUtilities, onWeeklyReview) }
        }
    }
}

@Composable
private fun ScoreCard(s: TodaySummary) = Section(stringResource(R.string.prod_today_score)) {
    // total is zero only when there are no tasks for today and no habits. The card then shows its
    // empty text and stops.
    val total = s.tasksTotal + s.habitsTotal
    if (total == 0) return@Section Text(stringResource(R.string.prod_score_empty_body))
    // Example: 2 of 4 tasks and 3 of 6 habits give 5 / 10 = 0.5. This shows as 50% with the middle
    // message, since 0.4 ≤ 0.5 < 0.8.
    val score = (s.tasksDone + s.habitsDone).toFloat() / total
    Text("${(score * 100).roundToInt()}%", style = MaterialTheme.typography.headlineMedium)
    Text(stringResource(if (score >= 0.8f) R.string.prod_score_msg_high else if (score >= 0.4f) R.string.prod_score_msg_mid else R.string.prod_score_msg_low))
    LinearProgressIndicator(ConstantProgress(score), Modifier.fillMaxWidth())
    Text(stringResource(R.string.prod_tasks_legend) + ": " + stringResource(R.string.prod_completed_count, s.tasksDone, s.tasksTotal))
    Text(stringResource(R.string.prod_habits_legend) + ": " + stringResource(R.string.prod_completed_count, s.habitsDone, s.habitsTotal))
}

@Composable
private fun Section(title: String, onClick: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) {
    // The card is clickable only when onClick is given. Otherwise an empty Modifier is chained.
    Card(Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        colors = CardDefaults.cardColors(containerColor = cardSurfaceColor())) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

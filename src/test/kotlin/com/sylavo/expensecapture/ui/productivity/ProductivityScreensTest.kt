/*
 * Compose UI tests for the productivity screens: tasks, habits, goals, projects, weekly review,
 * timeline and shopping notes, all over the App's database. The `add` helper opens a screen's add
 * dialog only when its confirm button is not already shown, fills one field, confirms and waits
 * for the text. The notification checks in ProductivityNotificationChecks are called directly, and
 * `titles` reads back what they stored. Timestamps are worked out from a single `now` taken when
 * the class is constructed.
 */
package com.sylavo.expensecapture.ui.productivity

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.*
import com.sylavo.expensecapture.notifications.ProductivityNotificationChecks
import com.sylavo.expensecapture.ui.goals.GoalsScreen
import com.sylavo.expensecapture.ui.habits.HabitsScreen
import com.sylavo.expensecapture.ui.habits.streak
import com.sylavo.expensecapture.ui.navigation.Pillar
import com.sylavo.expensecapture.ui.notes.NotesScreen
import com.sylavo.expensecapture.ui.projects.ProjectDetailScreen
import com.sylavo.expensecapture.ui.tasks.TaskListScreen
import com.sylavo.expensecapture.ui.theme.ExpenseCaptureTheme
import com.sylavo.expensecapture.ui.timeline.ContextTimelineScreen
import com.sylavo.expensecapture.ui.weeklyreview.ReviewScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ProductivityScreensTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>(StandardTestDispatcher())
    private val app = ApplicationProvider.getApplicationContext<App>()
    /**
     * The database is read once, when the test instance is built.
     */
    private val db = app.database
    /**
     * One fixed instant, so every relative timestamp in a test is measured from the same point.
     */
    private val now = System.currentTimeMillis()

    private fun show(screen: @Composable () -> Unit) = rule.setContent { ExpenseCaptureTheme { screen() } }
    /**
     * Unlike the other files' helpers, this wait always matches on part of the text.
     */
    private fun waitFor(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Takes one snapshot of the stored notifications and keeps only their titles.
     */
    private fun titles() = runBlocking { db.notificationDao().observeAll().first().map { it.title } }
    /** Opens the add dialog unless it is open, fills [label] and confirms. */
    private fun add(label: String, text: String, confirm: String = "Save") {
        // A visible confirm label means the dialog is already open, so the test can fill other
        // fields before calling this helper.
        if (rule.onAllNodesWithText(confirm).fetchSemanticsNodes().isEmpty()) rule.onNodeWithContentDescription("Add").performClick()
        rule.onNodeWithText(label).performTextInput(text)
        rule.onNodeWithText(confirm).performClick()
        // Waits until the entered text shows up somewhere on screen.
        waitFor(text)
    }

    @Test fun taskAddedShowsAndToggledCountsInTodaysScore() {
        var home by mutableStateOf(false)
        // Setting `home` later swaps the task list for the productivity home, with no pillars, so
        // the score is read from the same database.
        show { if (home) ProductivityHome(app, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, emptyList<Pillar>(), {}) else TaskListScreen(app) {} }
        add("Title", "Buy milk") // due today, the dialog's default
        rule.onNodeWithContentDescription("Add").performClick()
        // The due date field is prefilled with today's ISO date; it is replaced with yesterday's,
        // so "Call bank" is overdue.
        rule.onNodeWithText(LocalDate.now().toString()).performTextReplacement(LocalDate.now().minusDays(1).toString())
        // The dialog is still open, so `add` fills the title and saves without clicking Add again.
        add("Title", "Call bank")
        // Runs both task checks directly: today's task should produce a due-soon notification and
        // yesterday's an overdue one.
        runBlocking { ProductivityNotificationChecks.checkTasks(app, db); ProductivityNotificationChecks.checkTasksDueSoon(app, db) }
        assertEquals(setOf("Due soon: Buy milk", "Overdue: Call bank"), titles().toSet())
        rule.onAllNodes(isToggleable())[1].performClick() // Buy milk, after the earlier due Call bank
        rule.waitUntil(5000) { runBlocking { db.taskDao().getAll().firstOrNull { it.done }?.title == "Buy milk" } }
        home = true
        // One of the two tasks is done, so the score reads "1 of 2 completed".
        waitFor("1 of 2 completed")
    }

    @Test fun habitCheckedTodayRaisesItsStreak() {
        val today = LocalDate.now().toEpochDay()
        // insert returns the new habit's id, which the check for yesterday then uses.
        runBlocking { db.habitDao().insertCheck(HabitCheckEntity(db.habitDao().insert(HabitEntity(name = "Read")), today - 1)) }
        show { HabitsScreen(app) {} }
        waitFor("Streak: 1 days")
        rule.onNode(isToggleable()).performClick()
        waitFor("Streak: 2 days")
        // an open today keeps yesterday's run; a gap ends it
        assertEquals(2, streak(setOf(today - 1, today - 2, today - 4), today))
        // In the line above, today-1 and today-2 count and the missing today-3 cuts off today-4,
        // giving 2; with only today-2, yesterday is already a gap, so the streak is 0.
        assertEquals(0, streak(setOf(today - 2), today))
    }

    @Test fun goalProgressUpdatedShowsItsPercentage() {
        runBlocking { db.goalDao().insert(GoalEntity(title = "Trip", target = 200.0)) }
        show { GoalsScreen(app) {} }
        waitFor("Trip")
        rule.onNodeWithText("Trip").performClick()
        // Replacing the progress with 50 against a target of 200 gives 50/200 = 25%.
        rule.onNodeWithText("Progress").performTextReplacement("50")
        rule.onNodeWithText("Save").performClick()
        waitFor("50 of 200 · 25%")
        rule.onNodeWithContentDescription("Add").performClick()
        // The second goal, Bike, gets a deadline of today and a target of 50000 before `add` fills
        // its title.
        rule.onNodeWithText("Deadline (yyyy-mm-dd, optional)").performTextInput(LocalDate.now().toString())
        rule.onNodeWithText("Target").performTextInput("50000")
        add("Title", "Bike")
        runBlocking { // both made 9 days ago: only the one with a deadline is off track
            // Moves both goals' creation back 9 days (9 × 86,400,000 ms) before running the check.
            db.goalDao().getAll().forEach { db.goalDao().update(it.copy(createdAt = now - 9 * 86_400_000L)) }
            ProductivityNotificationChecks.checkGoalsOffTrack(app, db)
        }
        // Trip has no deadline, so only Bike is reported.
        assertEquals(listOf("Goal off track: Bike"), titles())
    }

    @Test fun projectTaskAddedShowsInItsDetail() {
        // insert returns the project id that the detail screen and the final assertion both use.
        val id = runBlocking { db.projectDao().insert(ProjectEntity(title = "Move")) }
        show { ProjectDetailScreen(app, id) {} }
        waitFor("Move")
        // Here the dialog's confirm button is labelled "Add", so `add` clicks the Add icon only
        // when no "Add" text node is shown yet.
        add("Title", "Pack boxes", confirm = "Add")
        // The task added from the project detail must be stored with that project's id.
        assertEquals(id, runBlocking { db.taskDao().getAll().single().projectId })
    }

    @Test fun reviewShowsTheWeeksTotals() {
        runBlocking {
            db.transactionDao().insert(TransactionEntity(amount = 100.0, direction = TransactionDirection.DEBIT, merchantRaw = "Shop", timestampMillis = now))
            // Only debits inside the week count: the 50 is 10 days old and the 999 is a credit, so
            // the total is ₹100.
            db.transactionDao().insert(TransactionEntity(amount = 50.0, direction = TransactionDirection.DEBIT, merchantRaw = "Old", timestampMillis = now - 10 * 86_400_000L))
            db.transactionDao().insert(TransactionEntity(amount = 999.0, direction = TransactionDirection.CREDIT, merchantRaw = "Pay", timestampMillis = now))
            db.taskDao().insert(TaskEntity(title = "Done", done = true, completedAt = now))
            // One check-in for today's epoch day, on a new habit.
            db.habitDao().insertCheck(HabitCheckEntity(db.habitDao().insert(HabitEntity(name = "Walk")), LocalDate.now().toEpochDay()))
        }
        show { ReviewScreen(app) {} }
        waitFor("Spent this week: ₹100")
        waitFor("Tasks done: 1 · Habit check-ins: 1")
    }

    @Test fun timelineOrdersTransactionAndFinishedTask() {
        runBlocking {
            // The spend is one hour older than the task's completion.
            db.transactionDao().insert(TransactionEntity(amount = 80.0, direction = TransactionDirection.DEBIT, merchantRaw = "Cafe", timestampMillis = now - 3_600_000))
            db.taskDao().insert(TaskEntity(title = "Call mom", done = true, completedAt = now))
        }
        show { ContextTimelineScreen(app) {} }
        waitFor("Spent ₹80 · Cafe")
        val top = { text: String -> rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top }
        // A smaller top coordinate means higher on screen, so the newer finished task must be
        // listed above the older spend.
        assertTrue(top("Finished Call mom") < top("Spent ₹80 · Cafe"))
    }

    @Test fun shoppingItemAddedAndTicked() {
        // Opens the notes screen for the "SHOPPING" list, titled "Shopping".
        show { NotesScreen(app, "SHOPPING", "Shopping") {} }
        add("Item", "Eggs")
        rule.onNode(isToggleable()).performClick()
        // Ticking the only item must set done on the only stored note.
        rule.waitUntil(5000) { runBlocking { db.noteDao().getAll().single().done } }
    }
}

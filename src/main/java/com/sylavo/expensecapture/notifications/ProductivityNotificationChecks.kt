/*
 * Runs independent checks over tasks, habits and goals read from the database, and posts a
 * notification for each hit through NotificationSender. Each check reads the clock itself, so they
 * can be called in any order. Both habit checks do nothing before 18:00 local time. Each key is
 * the item id plus a due time, a day or a month, so a key repeats only while those parts stay the
 * same.
 */
package com.sylavo.expensecapture.notifications

import android.content.Context
import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.data.db.entity.NotificationType
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth

/** Task, habit and goal reminders. */
object ProductivityNotificationChecks {
    private const val HOUR = 3_600_000L

    suspend fun checkTasks(context: Context, db: AppDatabase) {
        val now = System.currentTimeMillis()
        // A task with no due time compares now < now, which is false, so only tasks whose due time
        // has passed are reported.
        db.taskDao().getAll().filter { !it.done && (it.dueAt ?: now) < now }.forEach {
            NotificationSender.notify(context, NotificationType.TASK, "Overdue: ${it.title}", "This task is past its due time",
                "tasks", "task_overdue_${it.id}_${it.dueAt}")
        }
    }

    suspend fun checkTasksDueSoon(context: Context, db: AppDatabase) {
        val now = System.currentTimeMillis()
        // A null due time becomes 0, which never falls in the next 24 hours, so the !! below never
        // sees null. Example: a task due in 90 minutes gives 5,400,000 / HOUR = 1, plus 1, so the
        // text reads "Due in about 2 h".
        db.taskDao().getAll().filter { !it.done && (it.dueAt ?: 0) in now..now + 24 * HOUR }.forEach {
            NotificationSender.notify(context, NotificationType.TASK, "Due soon: ${it.title}",
                "Due in about ${(it.dueAt!! - now) / HOUR + 1} h", "tasks", "task_soon_${it.id}_${it.dueAt}")
        }
    }

    /** In the evening: the habits not yet done today. */
    suspend fun checkHabits(context: Context, db: AppDatabase) {
        if (LocalTime.now().hour < 18) return
        val today = LocalDate.now().toEpochDay()
        // Ids of the habits checked off today; every other habit counts as left.
        val done = db.habitDao().getChecks().filter { it.epochDay == today }.map { it.habitId }.toSet()
        val left = db.habitDao().getAll().filter { it.id !in done }
        if (left.isNotEmpty()) NotificationSender.notify(context, NotificationType.HABIT, "${left.size} habit(s) left today",
            left.joinToString { it.name }, "habits", "habits_$today")
    }

    /** In the evening: a habit done on each of the last two days or more, not yet today. */
    suspend fun checkHabitsAtRisk(context: Context, db: AppDatabase) {
        if (LocalTime.now().hour < 18) return
        val today = LocalDate.now().toEpochDay()
        val days = db.habitDao().getChecks().groupBy({ it.habitId }, { it.epochDay })
        db.habitDao().getAll().forEach { habit ->
            val d = days[habit.id].orEmpty().toSet()
            if (today in d) return@forEach
            // Counts the checked days running back from yesterday. Checks on each of the three
            // days before today give 3. A missing check on the day before yesterday stops the
            // count at 1, which is below the threshold of 2.
            val streak = generateSequence(today - 1) { it - 1 }.takeWhile { it in d }.count()
            if (streak >= 2) NotificationSender.notify(context, NotificationType.HABIT, "Keep your streak: ${habit.name}",
                "$streak days in a row; check it off today", "habits", "habit_risk_${habit.id}_$today")
        }
    }

    /** A goal whose progress trails the share of its time already gone by over 10 points; once a month. */
    suspend fun checkGoalsOffTrack(context: Context, db: AppDatabase) {
        val now = System.currentTimeMillis()
        db.goalDao().getAll().forEach { g ->
            val deadline = g.deadline ?: return@forEach
            // Skips goals with no positive target, goals already reached, and goals whose deadline
            // is not after creation, since those give zero or a negative span below.
            if (g.target <= 0 || g.progress >= g.target || deadline <= g.createdAt) return@forEach
            // The share of the goal's span that has passed, clamped to 0..1 before creation and
            // after the deadline. Example: created 10 days ago with a 20-day span gives 0.5.
            val timeGone = ((now - g.createdAt).toDouble() / (deadline - g.createdAt)).coerceIn(0.0, 1.0)
            val done = g.progress / g.target
            // With 0.5 of the time gone the bar is 0.4, so a goal 0.3 done reads "30% done with
            // 50% of the time gone". The key uses the current month.
            if (done < timeGone - 0.1) NotificationSender.notify(context, NotificationType.GOAL, "Goal off track: ${g.title}",
                "${(done * 100).toInt()}% done with ${(timeGone * 100).toInt()}% of the time gone", "goals", "goal_${g.id}_${YearMonth.now()}")
        }
    }
}

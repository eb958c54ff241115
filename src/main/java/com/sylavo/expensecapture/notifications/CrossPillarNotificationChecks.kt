package com.sylavo.expensecapture.notifications

import android.content.Context
import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.data.db.entity.NotificationType
import com.sylavo.expensecapture.data.db.entity.TransactionDirection
import com.sylavo.expensecapture.finance.FinanceInsightsRepository
import com.sylavo.expensecapture.util.startMillis
import java.time.LocalDate
import java.time.LocalTime

/** The morning heads-up and the night summary, once a day each. */
object CrossPillarNotificationChecks {
    suspend fun checkMorningHeadsUp(context: Context, db: AppDatabase, repo: FinanceInsightsRepository) {
        if (LocalTime.now().hour !in 6..11) return
        val today = LocalDate.now()
        val spent = repo.spendBetween(today.minusDays(1).startMillis(), today.startMillis())
        val tasks = db.taskDao().getAll().count { !it.done && (it.dueAt ?: Long.MAX_VALUE) < today.plusDays(1).startMillis() }
        val bills = repo.upcomingBills(days = 3).count { !it.isPaid }
        NotificationSender.notify(context, NotificationType.MORNING, "Good morning",
            "Yesterday you spent ${money(spent)}. $tasks task(s) due today, $bills bill(s) due within 3 days.", "home", "morning_$today")
    }

    /** A day's spend, tasks finished and habits checked: the night summary's figures. */
    data class DaySummary(val spent: Double, val tasksDone: Int, val habitsDone: Int)

    suspend fun daySummary(db: AppDatabase, day: LocalDate = LocalDate.now()): DaySummary {
        val from = day.startMillis()
        val to = day.plusDays(1).startMillis()
        return DaySummary(
            db.transactionDao().sumBetween(TransactionDirection.DEBIT, from, to),
            db.taskDao().getAll().count { it.done && (it.completedAt ?: 0) in from until to },
            db.habitDao().getChecks().count { it.epochDay == day.toEpochDay() },
        )
    }

    suspend fun checkNightSummary(context: Context, db: AppDatabase) {
        if (LocalTime.now().hour < 20) return
        val today = LocalDate.now()
        val s = daySummary(db, today)
        NotificationSender.notify(context, NotificationType.NIGHT, "Your day",
            "Spent ${money(s.spent)} · ${s.tasksDone} task(s) done · ${s.habitsDone} habit(s) checked", "night_summary", "night_$today")
    }
}

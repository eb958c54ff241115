package com.sylavo.expensecapture.notifications

import android.content.Context
import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.data.db.entity.NotificationType
import com.sylavo.expensecapture.data.db.entity.TransactionDirection
import com.sylavo.expensecapture.finance.FinanceInsightsRepository
import java.time.LocalDate
import java.time.LocalTime

/** The morning heads-up and the night summary, once a day each. */
object CrossPillarNotificationChecks {
    suspend fun checkMorningHeadsUp(context: Context, db: AppDatabase, repo: FinanceInsightsRepository) {
        if (LocalTime.now().hour !in 6..11) return
        val today = LocalDate.now()
        val spent = repo.spendBetween(startOf(today.minusDays(1)), startOf(today))
        val tasks = db.taskDao().getAll().count { !it.done && (it.dueAt ?: Long.MAX_VALUE) < startOf(today.plusDays(1)) }
        val bills = repo.upcomingBills(days = 3).count { !it.isPaid }
        NotificationSender.notify(context, NotificationType.MORNING, "Good morning",
            "Yesterday you spent ${money(spent)}. $tasks task(s) due today, $bills bill(s) due within 3 days.", "home", "morning_$today")
    }

    suspend fun checkNightSummary(context: Context, db: AppDatabase) {
        if (LocalTime.now().hour < 20) return
        val today = LocalDate.now()
        val from = startOf(today)
        val to = startOf(today.plusDays(1))
        val spent = db.transactionDao().sumBetween(TransactionDirection.DEBIT, from, to)
        val tasks = db.taskDao().getAll().count { it.done && (it.completedAt ?: 0) in from until to }
        val habits = db.habitDao().getChecks().count { it.epochDay == today.toEpochDay() }
        NotificationSender.notify(context, NotificationType.NIGHT, "Your day",
            "Spent ${money(spent)} · $tasks task(s) done · $habits habit(s) checked", "night_summary", "night_$today")
    }
}

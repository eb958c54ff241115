package com.sylavo.expensecapture.notifications

import android.content.Context
import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.data.db.entity.NotificationType
import com.sylavo.expensecapture.data.db.entity.TaskEntity
import com.sylavo.expensecapture.finance.FinanceInsightsRepository
import com.sylavo.expensecapture.util.endMillis
import com.sylavo.expensecapture.util.startMillis
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.util.Locale

internal fun money(amount: Double) = "₹" + String.format(Locale.US, "%,.0f", amount)

/** Budget, bill, subscription and uncategorised-spend alerts; each event has its own source key. */
object FinanceNotificationChecks {
    suspend fun checkBudgets(context: Context, db: AppDatabase, repo: FinanceInsightsRepository) =
        repo.budgetStatuses().filter { it.isOver }.forEach {
            NotificationSender.notify(context, NotificationType.BUDGET, "Over budget: ${it.categoryName}",
                "Spent ${money(it.spent)} of ${money(it.limit)} this month", "budgets", "budget_over_${it.categoryId}_${YearMonth.now()}")
        }

    suspend fun checkBudgetPace(context: Context, db: AppDatabase, repo: FinanceInsightsRepository) =
        repo.budgetStatuses().filter { !it.isOver && it.pace > 1 }.forEach {
            NotificationSender.notify(context, NotificationType.BUDGET, "Spending fast: ${it.categoryName}",
                "${money(it.spent)} of ${money(it.limit)} spent; at this pace the limit goes before month end", "budgets",
                "budget_pace_${it.categoryId}_${YearMonth.now()}")
        }

    suspend fun checkBills(context: Context, db: AppDatabase, repo: FinanceInsightsRepository) =
        repo.upcomingBills(days = 3).filter { !it.isPaid }.forEach {
            val whenDue = when (it.daysLeft) { 0 -> "today"; 1 -> "tomorrow"; else -> "in ${it.daysLeft} days" }
            NotificationSender.notify(context, NotificationType.BILL, "Bill due: ${it.bill.name}",
                "${money(it.bill.amount)} due $whenDue", "bills", "bill_${it.bill.id}_${it.dueDate}")
        }

    suspend fun checkSubscriptions(context: Context, db: AppDatabase, repo: FinanceInsightsRepository) {
        val now = System.currentTimeMillis()
        db.subscriptionDao().getActive().filter { it.nextExpectedAt in now..now + 3 * FinanceInsightsRepository.DAY }.forEach {
            NotificationSender.notify(context, NotificationType.SUBSCRIPTION, "Upcoming charge: ${it.name}",
                "About ${money(it.amount)} expected in the next few days", "subscriptions", "subscription_${it.id}_${it.nextExpectedAt}")
        }
    }

    /** Once a week, when part of this month's spend has no category. */
    suspend fun checkUncategorizedSpend(context: Context, db: AppDatabase) {
        val month = YearMonth.now()
        val total = db.transactionDao().debitTotalsByCategory(month.atDay(1).startMillis(), month.plusMonths(1).atDay(1).startMillis())
            .firstOrNull { it.categoryId == null }?.total ?: return
        NotificationSender.notify(context, NotificationType.UNCATEGORIZED, "Uncategorised spend",
            "${money(total)} of this month's spend has no category", "ledger", "uncategorized_${LocalDate.now().with(DayOfWeek.MONDAY)}")
    }

    /** Adds a "Pay …" task, due at the end of the due day, for each unpaid bill due within a week. */
    suspend fun syncBillTasks(db: AppDatabase, repo: FinanceInsightsRepository) {
        val tasks = db.taskDao().getAll()
        repo.upcomingBills().filter { !it.isPaid }.forEach {
            val due = it.dueDate.endMillis()
            if (tasks.none { t -> t.billId == it.bill.id && t.dueAt == due })
                db.taskDao().insert(TaskEntity(title = "Pay ${it.bill.name}", priority = 0, dueAt = due, billId = it.bill.id))
        }
    }
}

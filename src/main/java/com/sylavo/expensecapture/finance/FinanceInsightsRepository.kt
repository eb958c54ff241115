package com.sylavo.expensecapture.finance

import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.data.db.entity.BillEntity
import com.sylavo.expensecapture.data.db.entity.SubscriptionEntity
import com.sylavo.expensecapture.data.db.entity.TransactionDirection
import com.sylavo.expensecapture.util.startMillis
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/** [pace]: share of the limit spent divided by the share of the month gone; above 1 overspends. */
data class BudgetStatus(val categoryId: Long, val categoryName: String, val limit: Double, val spent: Double, val pace: Double) {
    val isOver get() = spent >= limit
}

/** A bill's next due date on or after today; [isPaid]: paid within the month before it. */
data class UpcomingBill(val bill: BillEntity, val dueDate: LocalDate, val daysLeft: Int, val isPaid: Boolean)

/** Figures the checks and finance screens share: budgets, bills, spend, recurring payments. */
class FinanceInsightsRepository(private val db: AppDatabase) {
    private val zone get() = ZoneId.systemDefault()
    private fun date(millis: Long) = Instant.ofEpochMilli(millis).atZone(zone).toLocalDate()

    suspend fun spendBetween(from: Long, to: Long) = db.transactionDao().sumBetween(TransactionDirection.DEBIT, from, to)

    suspend fun budgetStatuses(now: Long = System.currentTimeMillis()): List<BudgetStatus> {
        val today = date(now)
        val month = YearMonth.from(today)
        val spent = db.transactionDao().debitTotalsByCategory(month.atDay(1).startMillis(), month.plusMonths(1).atDay(1).startMillis())
            .associate { it.categoryId to it.total }
        val names = db.categoryDao().getAll().associate { it.id to it.name }
        val elapsed = today.dayOfMonth.toDouble() / month.lengthOfMonth()
        return db.budgetDao().getAll().map { b ->
            val s = spent[b.categoryId] ?: 0.0
            BudgetStatus(b.categoryId, names[b.categoryId] ?: "Category", b.monthlyLimit, s,
                if (b.monthlyLimit > 0) s / b.monthlyLimit / elapsed else 0.0)
        }
    }

    /** Bills falling due within [days] days from [now], soonest first. */
    suspend fun upcomingBills(now: Long = System.currentTimeMillis(), days: Int = 7): List<UpcomingBill> {
        val today = date(now)
        return db.billDao().getAll().map { bill ->
            val thisMonth = YearMonth.from(today)
            var due = thisMonth.atDay(bill.dueDay.coerceIn(1, thisMonth.lengthOfMonth()))
            if (due < today) thisMonth.plusMonths(1).let { due = it.atDay(bill.dueDay.coerceIn(1, it.lengthOfMonth())) }
            val paid = bill.lastPaidAt?.let { date(it) > due.minusMonths(1) } ?: false
            UpcomingBill(bill, due, ChronoUnit.DAYS.between(today, due).toInt(), paid)
        }.filter { it.daysLeft <= days }.sortedBy { it.dueDate }
    }

    /** Stores as a subscription every merchant whose last three debits came about a month apart. */
    suspend fun refreshRecurringDetection() {
        val now = System.currentTimeMillis()
        val debits = db.transactionDao().getBetween(now - 400 * DAY, now + DAY)
            .filter { it.direction == TransactionDirection.DEBIT && !it.isRefund }
        debits.groupBy { it.merchantNormalized }.forEach { (merchant, txs) ->
            val last = txs.sortedBy { it.timestampMillis }.takeLast(3)
            if (last.size < 3 || last.zipWithNext().any { (a, b) -> (b.timestampMillis - a.timestampMillis) / DAY !in 25..35 }) return@forEach
            val latest = last.last()
            val old = db.subscriptionDao().getByMerchant(merchant)
            if (old?.lastChargedAt == latest.timestampMillis) return@forEach
            db.subscriptionDao().insert(SubscriptionEntity(old?.id ?: 0, merchant, latest.merchantRaw, latest.amount,
                latest.timestampMillis, date(latest.timestampMillis).plusMonths(1).startMillis(), old?.dismissed ?: false))
        }
    }

    companion object { const val DAY = 86_400_000L }
}

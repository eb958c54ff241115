package com.sylavo.expensecapture.finance

import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.data.db.entity.ForecastMonthEntity
import com.sylavo.expensecapture.data.db.entity.TransactionDirection
import com.sylavo.expensecapture.util.startMillis
import java.time.Instant
import java.time.YearMonth
import java.time.ZoneId

/** Records each finished month's spend against the forecast made at its start. */
object ForecastAccuracyTracker {
    suspend fun recordCompletedMonths(db: AppDatabase) {
        val zone = ZoneId.systemDefault()
        val start = YearMonth.now(zone).atDay(1).startMillis()
        // Debit spend per finished month ("yyyy-MM").
        val spend = db.transactionDao().getBetween(0, start).filter { it.direction == TransactionDirection.DEBIT }
            .groupBy { YearMonth.from(Instant.ofEpochMilli(it.timestampMillis).atZone(zone)) }
            .mapValues { (_, txs) -> txs.sumOf { it.amount } }
        val recorded = db.forecastMonthDao().getAll().map { it.month }.toSet()
        spend.forEach { (month, actual) ->
            if (month.toString() in recorded) return@forEach
            // Forecast: the average spend of the three months before.
            val forecast = (1L..3L).sumOf { spend[month.minusMonths(it)] ?: 0.0 } / 3
            db.forecastMonthDao().insert(ForecastMonthEntity(month.toString(), forecast, actual))
        }
    }
}

/*
 * A WorkManager job, scheduled about every three hours, that first refreshes stored data and then
 * runs each notification check against that data. The refresh steps are an SMS history scan,
 * recurring-payment detection, the investment sync, recording completed forecast months and
 * syncing bill tasks. Every step runs in turn in one coroutine and shares one database and one
 * insights repository, so each check reads what the refresh steps before it wrote.
 */
package com.sylavo.expensecapture.notifications

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.finance.FinanceInsightsRepository
import java.util.concurrent.TimeUnit

/** Runs every background check: SMS scan, syncs, then the finance, productivity and daily notifications. */
class NotificationCheckWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    /**
     * The refresh steps come first because the checks after them read their output. Nothing here
     * catches an exception, so a step that throws stops every step after it in that run.
     */
    override suspend fun doWork(): Result {
        val db = (applicationContext as App).database
        val repo = FinanceInsightsRepository(db)
        scanSmsHistory()
        repo.refreshRecurringDetection()
        db.syncInvestments()
        db.recordCompletedForecastMonths()
        syncBillTasks(db, repo)
        runBudgetChecks(db, repo)
        runBudgetPaceChecks(db, repo)
        runBillChecks(db, repo)
        runSubscriptionChecks(db, repo)
        runUncategorizedSpendChecks(db)
        checkTasks(db)
        checkTasksDueSoon(db)
        checkHabits(db)
        checkHabitsAtRisk(db)
        checkGoalsOffTrack(db)
        checkMorningHeadsUp(db, repo)
        checkNightSummary(db)
        return Result.success()
    }

    companion object {
        fun schedulePeriodic(context: Context) {
            // With KEEP, a call made while work named "notification_checks" is already enqueued
            // leaves the existing schedule in place, so calling this again does not reset the
            // three-hour period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("notification_checks", ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<NotificationCheckWorker>(3, TimeUnit.HOURS).build())
        }
    }
}

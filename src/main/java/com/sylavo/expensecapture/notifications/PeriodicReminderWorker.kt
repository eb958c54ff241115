/*
 * Posts a fixed reminder notification each time WorkManager runs the worker, and schedulePeriodic
 * registers that run as unique periodic work repeating every day. The key passed to notify
 * includes today's date, so each calendar day gets a different key. doWork never retries and
 * reports success once notify returns.
 */
package com.sylavo.expensecapture.notifications

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.sylavo.expensecapture.data.db.entity.NotificationType
import java.time.LocalDate
import java.util.concurrent.TimeUnit

/** Once a day: a reminder to look over the day's expenses. */
class PeriodicReminderWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        NotificationSender.notify(applicationContext, NotificationType.REMINDER, "Daily check-in",
            "Take a minute to review today's expenses", "ledger", "reminder_${LocalDate.now()}")
        return Result.success()
    }

    companion object {
        fun schedulePeriodic(context: Context) {
            // KEEP leaves an existing "daily_reminder" in place, so calling this again neither
            // adds a second copy nor restarts the one-day period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("daily_reminder", ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<PeriodicReminderWorker>(1, TimeUnit.DAYS).build())
        }
    }
}

/*
 * Stores the NOTIFICATIONS consent as false and still schedules both periodic workers. It then
 * hands the summary and step state to finishOnboarding. The sequence matches
 * recordNotificationResult with granted fixed to false.
 */
package com.sylavo.expensecapture.ui.onboarding

import android.content.Context
import androidx.compose.runtime.MutableState
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.ConsentEntity
import com.sylavo.expensecapture.notifications.NotificationCheckWorker
import com.sylavo.expensecapture.notifications.PeriodicReminderWorker

/** User declines notifications — still record the choice. */
internal suspend fun declineNotificationsAndFinish(
    app: App,
    context: Context,
    scanSummary: MutableState<ScanSummary?>,
    step: MutableState<OnboardingStep>,
) {
    app.database.consentDao().upsert(
        ConsentEntity(
            "NOTIFICATIONS",
            false,
        )
    )
    // Scheduling runs even after a decline, so this path still sets up the periodic check and
    // reminder.
    NotificationCheckWorker.schedulePeriodic(context)
    PeriodicReminderWorker.schedulePeriodic(context)
    finishOnboarding(app, scanSummary, step)
}

/*
 * Saves the permission dialog's answer as the NOTIFICATIONS consent and schedules the check and
 * reminder workers. It then finishes onboarding with the shared summary and step state.
 */
package com.sylavo.expensecapture.ui.onboarding

import android.content.Context
import androidx.compose.runtime.MutableState
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.ConsentEntity
import com.sylavo.expensecapture.notifications.NotificationCheckWorker
import com.sylavo.expensecapture.notifications.PeriodicReminderWorker

/** Called after the system permission dialog returns. */
internal suspend fun recordNotificationResult(
    app: App,
    granted: Boolean,
    context: Context,
    scanSummary: MutableState<ScanSummary?>,
    step: MutableState<OnboardingStep>,
) {
    app.database.consentDao().upsert(
        ConsentEntity(
            "NOTIFICATIONS",
            granted,
        )
    )
    // Scheduling ignores granted, so both workers are set up on grant and denial alike.
    NotificationCheckWorker.schedulePeriodic(context)
    PeriodicReminderWorker.schedulePeriodic(context)
    finishOnboarding(app, scanSummary, step)
}

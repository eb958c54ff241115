/*
 * Stores the SMS consent as false, then continues through proceedToNotificationStep with the same
 * step and summary state. Unlike scanSmsAndProceed, no history scan runs.
 */
package com.sylavo.expensecapture.ui.onboarding

import android.content.Context
import androidx.compose.runtime.MutableState
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.ConsentEntity

/** Records SMS as declined, then moves on to the notification step. */
internal suspend fun declineSmsAndProceed(
    app: App,
    context: Context,
    step: MutableState<OnboardingStep>,
    scanSummary: MutableState<ScanSummary?>,
) {
    // The upsert is awaited before moving on, so it completes first.
    app.database.consentDao().upsert(
        ConsentEntity(
            "SMS",
            false,
        )
    )
    proceedToNotificationStep(app, context, step, scanSummary)
}

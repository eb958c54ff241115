/*
 * Passes straight to proceedToNotificationStep and leaves stored SMS consent untouched, since it
 * writes nothing and scans nothing.
 */
package com.sylavo.expensecapture.ui.onboarding

import android.content.Context
import androidx.compose.runtime.MutableState
import com.sylavo.expensecapture.App

/** Moves on to the notification step. */
internal suspend fun proceedAfterSms(
    app: App,
    context: Context,
    step: MutableState<OnboardingStep>,
    scanSummary: MutableState<ScanSummary?>,
) {
    proceedToNotificationStep(app, context, step, scanSummary)
}

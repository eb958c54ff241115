/*
 * Awaits SmsHistoryScanner.scanIfNeeded before calling proceedToNotificationStep, so the scan has
 * finished before the next step runs.
 */
package com.sylavo.expensecapture.ui.onboarding

import android.content.Context
import androidx.compose.runtime.MutableState
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.sms.SmsHistoryScanner

/** Runs the SMS history scan BEFORE moving on. */
internal suspend fun scanSmsAndProceed(
    app: App,
    context: Context,
    step: MutableState<OnboardingStep>,
    scanSummary: MutableState<ScanSummary?>,
) {
    SmsHistoryScanner.scanIfNeeded(context)
    proceedToNotificationStep(app, context, step, scanSummary)
}

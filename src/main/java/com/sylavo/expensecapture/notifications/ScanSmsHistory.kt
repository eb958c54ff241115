/*
 * Hands the worker's application context to SmsHistoryScanner.scanIfNeeded, adding no condition
 * here.
 */
package com.sylavo.expensecapture.notifications

import com.sylavo.expensecapture.sms.SmsHistoryScanner

internal suspend fun NotificationCheckWorker.scanSmsHistory() {
    SmsHistoryScanner.scanIfNeeded(applicationContext)
}

/*
 * Delegates to the SMS history scanner, suspending until its scan-if-needed call returns.
 */
package com.sylavo.expensecapture.ui.navigation

import android.content.Context
import com.sylavo.expensecapture.sms.SmsHistoryScanner

internal suspend fun scanHistoryIfNeeded(context: Context) {
    SmsHistoryScanner.scanIfNeeded(context)
}

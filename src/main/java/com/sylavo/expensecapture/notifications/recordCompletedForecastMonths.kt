package com.sylavo.expensecapture.notifications

import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.finance.ForecastAccuracyTracker

/**
 * Hands the receiving database to the tracker; private, so callable only within this file.
 */
private suspend fun AppDatabase.recordCompletedForecastMonths() {
    ForecastAccuracyTracker.recordCompletedMonths(this)
}

package com.sylavo.expensecapture.notifications

import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.finance.ForecastAccuracyTracker

/**
 * Hands the receiving database to the tracker; internal, so the worker can call it.
 */
internal suspend fun AppDatabase.recordCompletedForecastMonths() {
    ForecastAccuracyTracker.recordCompletedMonths(this)
}

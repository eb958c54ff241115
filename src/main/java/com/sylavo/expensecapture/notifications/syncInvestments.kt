package com.sylavo.expensecapture.notifications

import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.finance.InvestmentSyncTracker

/**
 * Passes the receiving database as the tracker's argument; internal, so the worker can call it.
 */
internal suspend fun AppDatabase.syncInvestments() {
    InvestmentSyncTracker.syncAll(this)
}

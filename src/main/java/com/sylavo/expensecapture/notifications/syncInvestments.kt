package com.sylavo.expensecapture.notifications

import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.finance.InvestmentSyncTracker

/**
 * Passes the receiving database as the tracker's argument; visible only inside this file.
 */
private suspend fun AppDatabase.syncInvestments() {
    InvestmentSyncTracker.syncAll(this)
}

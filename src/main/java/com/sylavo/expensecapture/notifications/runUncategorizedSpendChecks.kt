/*
 * Runs the uncategorized-spend notification check for a worker, using only its application context
 * and database.
 */
package com.sylavo.expensecapture.notifications

import com.sylavo.expensecapture.data.db.AppDatabase

internal suspend fun NotificationCheckWorker.runUncategorizedSpendChecks(database: AppDatabase) {
    FinanceNotificationChecks.checkUncategorizedSpend(applicationContext, database)
}

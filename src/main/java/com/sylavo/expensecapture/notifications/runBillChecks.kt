/*
 * Runs the bill notification check for a worker, passing the worker's application context,
 * database and repository to FinanceNotificationChecks.
 */
package com.sylavo.expensecapture.notifications

import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.finance.FinanceInsightsRepository

internal suspend fun NotificationCheckWorker.runBillChecks(
    database: AppDatabase,
    repository: FinanceInsightsRepository
) {
    FinanceNotificationChecks.checkBills(applicationContext, database, repository)
}

/*
 * Runs the budget notification check for a worker, handing its application context, database and
 * repository to FinanceNotificationChecks.checkBudgets.
 */
package com.sylavo.expensecapture.notifications

import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.finance.FinanceInsightsRepository

internal suspend fun NotificationCheckWorker.runBudgetChecks(
    database: AppDatabase,
    repository: FinanceInsightsRepository
) {
    FinanceNotificationChecks.checkBudgets(applicationContext, database, repository)
}

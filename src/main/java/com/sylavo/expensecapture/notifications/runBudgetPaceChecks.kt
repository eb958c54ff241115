/*
 * Runs the budget-pace notification check for a worker, handing its application context, database
 * and repository to FinanceNotificationChecks.checkBudgetPace.
 */
package com.sylavo.expensecapture.notifications

import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.finance.FinanceInsightsRepository

internal suspend fun NotificationCheckWorker.runBudgetPaceChecks(
    database: AppDatabase,
    repository: FinanceInsightsRepository
) {
    FinanceNotificationChecks.checkBudgetPace(applicationContext, database, repository)
}

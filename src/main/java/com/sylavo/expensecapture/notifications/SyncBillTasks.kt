/*
 * Forwards bill-task syncing to FinanceNotificationChecks; as a plain function rather than a
 * worker extension, it needs no application context.
 */
package com.sylavo.expensecapture.notifications

import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.finance.FinanceInsightsRepository

internal suspend fun syncBillTasks(
    database: AppDatabase,
    repository: FinanceInsightsRepository
) {
    FinanceNotificationChecks.syncBillTasks(database, repository)
}

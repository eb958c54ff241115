/*
 * Runs the subscription notification check for a worker, handing its application context, database
 * and repository to FinanceNotificationChecks.checkSubscriptions.
 */
package com.sylavo.expensecapture.notifications

import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.finance.FinanceInsightsRepository

internal suspend fun NotificationCheckWorker.runSubscriptionChecks(
    database: AppDatabase,
    repository: FinanceInsightsRepository
) {
    FinanceNotificationChecks.checkSubscriptions(applicationContext, database, repository)
}

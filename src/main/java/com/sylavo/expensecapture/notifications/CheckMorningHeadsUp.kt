/*
 * Delegates the morning heads-up check to CrossPillarNotificationChecks, passing the worker's
 * application context along with the caller's database and finance insights repository.
 */
package com.sylavo.expensecapture.notifications

import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.finance.FinanceInsightsRepository

internal suspend fun NotificationCheckWorker.checkMorningHeadsUp(
    database: AppDatabase,
    repository: FinanceInsightsRepository
) {
    CrossPillarNotificationChecks.checkMorningHeadsUp(
        applicationContext,
        database,
        repository
    )
}

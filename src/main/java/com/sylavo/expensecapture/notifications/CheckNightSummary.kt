/*
 * Delegates the night summary check to CrossPillarNotificationChecks using the worker's
 * application context.
 */
package com.sylavo.expensecapture.notifications

import com.sylavo.expensecapture.data.db.AppDatabase

internal suspend fun NotificationCheckWorker.checkNightSummary(database: AppDatabase) {
    CrossPillarNotificationChecks.checkNightSummary(applicationContext, database)
}

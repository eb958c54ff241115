/*
 * Delegates the off-track goal check to ProductivityNotificationChecks, supplying the worker's
 * application context.
 */
package com.sylavo.expensecapture.notifications

import com.sylavo.expensecapture.data.db.AppDatabase

internal suspend fun NotificationCheckWorker.checkGoalsOffTrack(database: AppDatabase) {
    ProductivityNotificationChecks.checkGoalsOffTrack(applicationContext, database)
}

/*
 * Delegates the at-risk habit check to ProductivityNotificationChecks with the worker's
 * application context.
 */
package com.sylavo.expensecapture.notifications

import com.sylavo.expensecapture.data.db.AppDatabase

internal suspend fun NotificationCheckWorker.checkHabitsAtRisk(database: AppDatabase) {
    ProductivityNotificationChecks.checkHabitsAtRisk(applicationContext, database)
}

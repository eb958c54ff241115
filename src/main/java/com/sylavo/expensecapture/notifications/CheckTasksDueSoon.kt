/*
 * Delegates the due-soon task check to ProductivityNotificationChecks with the worker's
 * application context.
 */
package com.sylavo.expensecapture.notifications

import com.sylavo.expensecapture.data.db.AppDatabase

internal suspend fun NotificationCheckWorker.checkTasksDueSoon(database: AppDatabase) {
    ProductivityNotificationChecks.checkTasksDueSoon(applicationContext, database)
}

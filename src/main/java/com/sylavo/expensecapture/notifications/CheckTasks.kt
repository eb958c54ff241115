/*
 * Delegates the task check to ProductivityNotificationChecks, passing the worker's application
 * context and database.
 */
package com.sylavo.expensecapture.notifications

import com.sylavo.expensecapture.data.db.AppDatabase

internal suspend fun NotificationCheckWorker.checkTasks(database: AppDatabase) {
    ProductivityNotificationChecks.checkTasks(applicationContext, database)
}

/*
 * Records each notification as a database row for the in-app list and then, when the system allows
 * it, posts the same text on one shared channel. Tapping the posted notification opens the main
 * activity and carries the deep-link route as an extra. The id of the stored row is reused as the
 * system notification id and as the PendingIntent request code. This gives each stored
 * notification its own system entry and its own tap intent.
 */
package com.sylavo.expensecapture.notifications

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.NotificationEntity
import com.sylavo.expensecapture.data.db.entity.NotificationType

/** Stores a notification for the in-app list and posts it to the system when allowed. */
object NotificationSender {
    const val CHANNEL_ID = "expense_capture_alerts"
    const val EXTRA_DEEP_LINK = "deepLinkRoute"

    /** Does nothing when a notification with [sourceKey] was already stored. */
    suspend fun notify(context: Context, type: NotificationType, title: String, body: String, deepLinkRoute: String? = null, sourceKey: String? = null) {
        val dao = (context.applicationContext as App).database.notificationDao()
        // The sourceKey check makes repeat calls for the same event idempotent: a key that is
        // already stored means nothing is stored and nothing is posted. Calls made with a null key
        // are never deduplicated.
        if (sourceKey != null && dao.existsBySourceKey(sourceKey)) return
        val id = dao.insert(NotificationEntity(type = type, title = title, body = body, deepLinkRoute = deepLinkRoute, sourceKey = sourceKey)).toInt()
        val manager = NotificationManagerCompat.from(context)
        // The row is inserted before this check, so the in-app list still gets the notification
        // when notifications are off, or when POST_NOTIFICATIONS is not granted on API 33 and up.
        if (!manager.areNotificationsEnabled() || Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return
        // The channel is created before every post so that it exists when the post is made.
        // Creating a channel that already exists does not add a second one.
        manager.createNotificationChannel(NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("Alerts").build())
        val open = Intent().setClassName(context, "com.sylavo.expensecapture.MainActivity")
            .putExtra(EXTRA_DEEP_LINK, deepLinkRoute).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Because the request code is the row id, intents for different notifications stay
        // distinct, and FLAG_UPDATE_CURRENT only replaces an intent that has the same id.
        val pending = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        manager.notify(id, NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title).setContentText(body).setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(pending).setAutoCancel(true).build())
    }
}

/*
 * A composable with no UI that, while a user is signed in, watches the split entries that user
 * owes and calls NotificationSender.notify for each entry whose source key is not yet in the
 * notification table. The effect is keyed on the signed-in uid, so signing in, out or switching
 * users cancels the running collection and starts a new one.
 */
package com.sylavo.expensecapture.splitpay.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.NotificationType
import com.sylavo.expensecapture.family.data.FamilyAuthRepository
import com.sylavo.expensecapture.notifications.NotificationSender
import com.sylavo.expensecapture.splitpay.data.SplitPayRepository

@Composable
fun SmartSplitNotificationWatcher(app: App) {
    val authRepository = remember { FamilyAuthRepository() }
    val repository = remember { SplitPayRepository() }
    // The current user is the initial value, so the first composition already has a uid before the
    // flow emits.
    val authState by authRepository.observeAuthState().collectAsState(authRepository.getCurrentUser())

    LaunchedEffect(authState?.uid) {
        // When signed out, the uid is null and the effect ends without collecting.
        val uid = authState?.uid ?: return@LaunchedEffect
        // Each emission re-checks every listed participant, so entries already notified are
        // skipped by the source-key lookup.
        repository.observeSplitsIOwe(uid).collect { participants ->
            participants.forEach { participant ->
                // The source key keeps each participant entry from being notified twice
                val sourceKey = "smart_split_participant_${participant.id}"
                val notificationDao = app.database.notificationDao()
                if (!notificationDao.existsBySourceKey(sourceKey)) {
                    val split = repository.getSplitOnce(participant.splitId)
                    // A missing split or a blank description both give "New split: Expense".
                    val title = "New split: ${split?.description?.ifBlank { "Expense" } ?: "Expense"}"
                    val payerName = split?.payerName?.ifBlank { "Someone" } ?: "Someone"
                    // Two decimals in the default locale, for example 12.5 becomes "12.50".
                    val amount = String.format("%.2f", participant.shareAmount)
                    val body = "$payerName added you - you owe ₹$amount"
                    NotificationSender.notify(
                        context = app,
                        type = NotificationType.SMART_SPLIT_ADDED,
                        title = title,
                        body = body,
                        deepLinkRoute = "smart_split_detail/${participant.splitId}",
                        sourceKey = sourceKey
                    )
                }
            }
        }
    }
}

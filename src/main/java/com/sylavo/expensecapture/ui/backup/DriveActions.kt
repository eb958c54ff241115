/*
 * Builds the Drive card's click handlers as lambdas that write into Compose MutableState owned by
 * the calling screen. The screen's busy flag, message and signed-in flag therefore change as each
 * action runs. Sign-in only launches the sign-in intent, and backup runs a one-shot job in the
 * caller's scope. Restore only raises a confirmation flag. The actual download and restore are the
 * two suspend helpers at the end.
 */
package com.sylavo.expensecapture.ui.backup

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.export.DriveBackupRepository
import com.sylavo.expensecapture.export.DriveBackupWorker
import com.sylavo.expensecapture.export.RestoreResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

// The Drive card's click handlers, shared by BackupRestoreScreen and BackupRestoreCardContent.

internal fun driveSignInAction(launcher: ManagedActivityResultLauncher<Intent, ActivityResult>, context: Context): () -> Unit = {
    launcher.launch(DriveBackupRepository.signInIntent(context))
}

@Suppress("UNUSED_PARAMETER")
internal fun backupNowAction(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
    context: Context,
    app: App,
): () -> Unit = {
    var driveBusy by busy
    var driveMessage by message
    scope.launch {
        // Busy is set before the work starts and cleared in finally, so it ends false whether the
        // backup succeeds, reports failure or throws.
        driveBusy = true
        driveMessage = null
        try {
            val result = DriveBackupWorker.runOneShotNow(context)
            // A failed result shows its own error text, which may be null and then just clears the
            // message. A thrown exception shows its message behind a fixed prefix instead.
            driveMessage = if (result.success) "Backup sent to Google Drive" else result.error
        } catch (e: Exception) {
            driveMessage = "Backup to Google Drive failed: ${e.message}"
        } finally {
            driveBusy = false
        }
    }
}

/**
 * Only clears the old message and asks for confirmation; nothing is restored here.
 */
internal fun driveRestoreConfirmAction(message: MutableState<String?>, showConfirm: MutableState<Boolean>): () -> Unit = {
    var driveMessage by message
    var confirmDriveRestore by showConfirm
    driveMessage = null
    confirmDriveRestore = true
}

/** Signs out and stops the periodic backup (no busy state: nothing here waits on the network). */
internal fun driveSignOutAction(context: Context, signedIn: MutableState<Boolean>, message: MutableState<String?>): () -> Unit = {
    message.value = null
    try {
        // signedIn becomes false only when sign-out returns normally. If it throws, the flag keeps
        // its old value and the message explains why.
        DriveBackupWorker.signOutAndForget(context)
        signedIn.value = false
    } catch (e: Exception) {
        message.value = "Couldn't sign out: ${e.message}"
    }
}

/** The newest Drive backup, or null when there is none (or it can't be had). */
internal suspend fun downloadDriveBackup(context: Context): File? = runCatching { DownloadLatestBackupAction(context)() }.getOrNull()

/**
 * Unlike downloadDriveBackup, failures here are not caught, so they reach the caller.
 */
internal suspend fun restoreDriveBackup(context: Context, uri: Uri): RestoreResult = RestoreDatabaseAction(context, uri)()

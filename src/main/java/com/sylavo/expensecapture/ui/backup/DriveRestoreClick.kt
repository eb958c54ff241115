/*
 * Restores from a Drive backup as a no-argument callback. It sets the shared busy flag, downloads
 * the backup file on the IO dispatcher, and turns it into a content URI through the app's
 * FileProvider authority. That URI goes to the restore, also on IO. Success restarts the app;
 * other outcomes write a message to the shared message state.
 */
package com.sylavo.expensecapture.ui.backup

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import com.sylavo.expensecapture.export.RestoreResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private class DriveRestoreClick(
    private val coroutineScope: CoroutineScope,
    private val driveBusy: MutableState<Boolean>,
    private val context: Context,
    private val showDriveRestoreConfirm: MutableState<Boolean>,
    private val driveMessage: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        driveBusy.value = true
        coroutineScope.launch {
            val file =
                withContext(Dispatchers.IO) {
                    downloadDriveBackup(context)
                }
            // The confirmation is hidden whether or not a file came back.
            showDriveRestoreConfirm.value = false
            if (file == null) {
                driveMessage.value = "No Drive backup found to restore"
                // Busy must be cleared here because the early return skips the reset at the end.
                driveBusy.value = false
                return@launch
            }
            val uri =
                FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            val result =
                withContext(Dispatchers.IO) {
                    restoreDriveBackup(context, uri)
                }
            if (result is RestoreResult.Success) {
                restartApp(context)
            } else if (result is RestoreResult.InvalidFile) {
                driveMessage.value = "The Drive backup doesn't look valid - nothing was changed."
            } else if (result is RestoreResult.Failed) {
                driveMessage.value = result.message
            }
            // This runs after every handled outcome, including Success once restartApp returns.
            driveBusy.value = false
        }
    }
}

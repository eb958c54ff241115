/*
 * Checks a freshly picked backup URI before any restore, as a suspend function run with a
 * coroutine scope. It calls BackupImporter.looksLikeValidBackup on the IO dispatcher. A valid
 * backup is stored as the pending URI and the confirmation flag is raised. Otherwise an error
 * message is posted and the pending URI is left unchanged.
 */
package com.sylavo.expensecapture.ui.backup

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.sylavo.expensecapture.export.BackupImporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RestoreLauncherJob(
    private val uri: Uri,
    private val context: Context,
    private val isBusy: MutableState<Boolean>,
    private val pendingRestoreUri: MutableState<Uri?>,
    private val showRestoreConfirm: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val looksValid =
            withContext(Dispatchers.IO) { BackupImporter.looksLikeValidBackup(context, uri) }
        // Busy is cleared before branching, so both outcomes end with it off.
        isBusy.value = false
        if (looksValid) {
            pendingRestoreUri.value = uri
            showRestoreConfirm.value = true
        } else {
            errorMessage.value =
                "That doesn't look like a backup made by this app - nothing was changed."
        }
    }
}

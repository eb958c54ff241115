/*
 * Performs the confirmed restore of a pending backup URI. It hides the confirmation first. If a
 * URI is pending, it sets busy and runs BackupImporter.restoreDatabase on the IO dispatcher within
 * the given scope. Success restarts the app, while an invalid file or a failure writes a message
 * to the shared error state.
 */
package com.sylavo.expensecapture.ui.backup

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.sylavo.expensecapture.export.BackupImporter
import com.sylavo.expensecapture.export.RestoreResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private class RestoreClick(
    private val coroutineScope: CoroutineScope,
    private val pendingRestoreUri: MutableState<Uri?>,
    private val showRestoreConfirm: MutableState<Boolean>,
    private val isBusy: MutableState<Boolean>,
    private val context: Context,
    private val errorMessage: MutableState<String>
) : () -> Unit {
    override fun invoke() {
      val uri = pendingRestoreUri.value
      showRestoreConfirm.value = false
      // A null URI does nothing beyond hiding the confirmation, and busy is left untouched.
      if (uri != null) {
        isBusy.value = true
        coroutineScope.launch {
          val result = withContext(Dispatchers.IO) { BackupImporter.restoreDatabase(context, uri) }
          if (result is RestoreResult.Success) {
            restartApp(context)
          } else if (result is RestoreResult.InvalidFile) {
            errorMessage.value =
                "That doesn't look like a backup made by this app - nothing was changed."
          } else if (result is RestoreResult.Failed) {
            errorMessage.value = result.message
          }
          // Busy is reset after whichever branch ran.
          isBusy.value = false
        }
      }
    }
}

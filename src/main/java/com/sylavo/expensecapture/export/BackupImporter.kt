/*
 * Opens the picked uri through the ContentResolver and has BackupRestoreRepository parse it. It
 * restores only when parsing returns a backup. A null parse maps to InvalidFile, and any exception
 * becomes Failed carrying its message.
 */
package com.sylavo.expensecapture.export

import android.content.Context
import android.net.Uri
import com.sylavo.expensecapture.ui.backup.BackupRestoreRepository

/** Restores a backup file by uri, refusing (with nothing changed) a file this app didn't make. */
object BackupImporter {
    private fun read(context: Context, uri: Uri) =
        (context.contentResolver.openInputStream(uri) ?: throw IllegalStateException("Couldn't open that file")).use { BackupRestoreRepository.parse(it) }

    /**
     * Any error, including a uri that cannot be opened, counts as false, so callers get a plain
     * yes or no.
     */
    fun looksLikeValidBackup(context: Context, uri: Uri): Boolean = runCatching { read(context, uri) != null }.getOrDefault(false)

    fun restoreDatabase(context: Context, uri: Uri): RestoreResult {
        return try {
            val backup = read(context, uri) ?: return RestoreResult.InvalidFile
            BackupRestoreRepository.restore(context, backup)
            RestoreResult.Success
        } catch (e: Exception) {
            RestoreResult.Failed("Restore failed: ${e.message}")
        }
    }
}

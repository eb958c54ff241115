/*
 * Ties a Context to DriveBackupRepository.downloadLatestBackup; calling the object suspends and
 * returns the downloaded File.
 */
package com.sylavo.expensecapture.ui.backup

import android.content.Context
import com.sylavo.expensecapture.export.DriveBackupRepository

internal class DownloadLatestBackupAction(
    private val context: Context,
) {
    suspend operator fun invoke(): java.io.File = DriveBackupRepository.downloadLatestBackup(context)
}

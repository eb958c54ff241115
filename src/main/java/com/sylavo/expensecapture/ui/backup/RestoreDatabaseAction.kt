/*
 * Ties a Context and one Uri to BackupImporter.restoreDatabase; calling the object suspends and
 * returns that call's RestoreResult.
 */
package com.sylavo.expensecapture.ui.backup

import android.content.Context
import android.net.Uri
import com.sylavo.expensecapture.export.BackupImporter
import com.sylavo.expensecapture.export.RestoreResult

internal class RestoreDatabaseAction(
    private val context: Context,
    private val uri: Uri,
) {
    suspend operator fun invoke(): RestoreResult = BackupImporter.restoreDatabase(context, uri)
}

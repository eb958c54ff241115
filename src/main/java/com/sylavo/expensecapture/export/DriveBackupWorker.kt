/*
 * Runs a Drive backup or restore and reports the outcome as a DriveResult instead of throwing. A
 * backup writes the local backup file on the IO dispatcher and then uploads it. A restore
 * downloads the latest file and hands it to the importer as a file URI. The daily WorkManager job
 * and direct calls from the screen share the same one-shot backup path, and one unique work name
 * ties scheduling to cancelling.
 */
package com.sylavo.expensecapture.export

import android.content.Context
import android.net.Uri
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.sylavo.expensecapture.ui.backup.BackupRestoreRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

/** Backs the local data up to Google Drive: once a day over Wi-Fi while signed in, or at once from the screen. */
class DriveBackupWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    /**
     * A failed backup returns retry, so WorkManager runs it again later under its backoff instead
     * of waiting a full day.
     */
    override suspend fun doWork(): Result = if (runOneShotNow(applicationContext).success) Result.success() else Result.retry()

    /** What a Drive backup or restore did; [error] says why it failed. */
    data class DriveResult(val success: Boolean, val error: String? = null)

    companion object {
        private const val WORK = "drive_backup"

        fun schedulePeriodic(context: Context) {
            val request = PeriodicWorkRequestBuilder<DriveBackupWorker>(1, TimeUnit.DAYS)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.UNMETERED).build()).build()
            // KEEP leaves a schedule that is already queued alone, so calling this on every start
            // does not reset the one-day period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(WORK, ExistingPeriodicWorkPolicy.KEEP, request)
        }

        suspend fun runOneShotNow(context: Context): DriveResult = try {
            DriveBackupRepository.uploadBackup(context, withContext(Dispatchers.IO) { BackupRestoreRepository.writeBackupFile(context) })
            DriveResult(true)
        } catch (e: Exception) {
            DriveResult(false, "Backup to Google Drive failed: ${e.message}")
        }

        suspend fun runRestoreNow(context: Context): DriveResult = try {
            val file = DriveBackupRepository.downloadLatestBackup(context)
            // Each of the three restore outcomes maps to a result, and only a failed restore
            // passes its own message through.
            when (val r = withContext(Dispatchers.IO) { BackupImporter.restoreDatabase(context, Uri.fromFile(file)) }) {
                RestoreResult.Success -> DriveResult(true)
                RestoreResult.InvalidFile -> DriveResult(false, "The Drive backup doesn't look valid - nothing was changed.")
                is RestoreResult.Failed -> DriveResult(false, r.message)
            }
        } catch (e: Exception) {
            DriveResult(false, "Restore from Google Drive failed: ${e.message}")
        }

        /** Stops the periodic backup and signs out; backups already in Drive stay there. */
        fun signOutAndForget(context: Context) {
            // Uses the same unique name as schedulePeriodic, so only that job is cancelled.
            WorkManager.getInstance(context).cancelUniqueWork(WORK)
            GoogleSignIn.signOut(context)
        }
    }
}

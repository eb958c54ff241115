/*
 * Checks backup and restore end to end against the app's own database. Rows are added with
 * `addRow`, a backup is made, the tables are emptied, and the restore is judged by reading the row
 * back with `restoredRow`. Three paths are covered: a backup file saved under the cache directory,
 * a file that is not a backup and must be refused without changing data, and a Drive backup sent
 * to a local DriveServer and read back. Each test depends on the static FileProvider cache being
 * cleared first.
 */
package com.sylavo.expensecapture.export

import android.net.Uri
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.TransactionDirection.DEBIT
import com.sylavo.expensecapture.data.db.entity.TransactionEntity
import com.sylavo.expensecapture.ui.backup.BackupRestoreRepository
import com.sylavo.expensecapture.util.Prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.DriveServer
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class BackupRestoreTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    /**
     * A getter, so each call reads `app.database` again instead of holding one DAO.
     */
    private val dao get() = app.database.transactionDao()

    // FileProvider keeps each authority's roots in a static cache: drop the one an earlier test's data dir left.
    @Before fun forgetFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /**
     * The timestamp of 1 places the row inside the 0..2 window that `restoredRow` queries.
     */
    private suspend fun addRow() = dao.insert(TransactionEntity(amount = 120.5, direction = DEBIT, merchantRaw = "Cafe", timestampMillis = 1L, referenceId = "R1"))
    private suspend fun emptyDatabase() = withContext(Dispatchers.IO) { app.database.clearAllTables() }
    /**
     * `single()` throws if the restore left zero rows or duplicated the row.
     */
    private suspend fun restoredRow() = dao.getBetween(0, 2).single()

    @Test fun backupRestoredIntoEmptiedDatabaseBringsRowsBack() = runBlocking {
        addRow()
        val categories = app.database.categoryDao().getAll()
        // The saved file is looked for under `cacheDir/backups`, using the name this call returns.
        val saved = BackupRestoreRepository.createAndSaveBackup(app)
        emptyDatabase()
        // the user picks the saved file again
        val picked = Uri.fromFile(File(app.cacheDir, "backups/${saved.fileName}"))
        // `!!` makes the test fail at once if the picked file cannot be opened.
        BackupRestoreRepository.restoreFromFile(app, app.contentResolver.openInputStream(picked)!!)
        assertEquals(120.5, restoredRow().amount, 0.0)
        // After the tables are cleared and restored, the category list must match the pre-backup
        // one exactly.
        assertEquals(categories, app.database.categoryDao().getAll())
    }

    @Test fun fileThatIsNotABackupIsRefusedWithNothingChanged() = runBlocking {
        addRow()
        // A JSON file holding only an empty transactions table. It must not count as a backup.
        val uri = Uri.fromFile(File(app.cacheDir, "other.json").apply { writeText("""{"tables":{"transactions":[]}}""") })
        assertFalse(BackupImporter.looksLikeValidBackup(app, uri))
        // Restoring the same file must report InvalidFile instead of clearing tables.
        assertEquals(RestoreResult.InvalidFile, BackupImporter.restoreDatabase(app, uri))
        // The row added before the refused restore is still there, so nothing was cleared.
        assertEquals("Cafe", restoredRow().merchantRaw)
    }

    @Test fun driveBackupSentToStandInServerAndRestoredFromIt() = runBlocking {
        // A server backed by a temporary directory. It is always stopped in `finally`, even when
        // an assertion fails.
        val server = DriveServer(Files.createTempDirectory("drive").toFile()).start()
        try {
            // Points Drive requests at the local server's address.
            Prefs.setUrl(app, "drive_base_url", server.baseUrl)
            assertFalse(DriveBackupWorker.runOneShotNow(app).success) // not signed in
            // Sign-in happens after the failed attempt, so the first result above can only fail
            // for lack of an account.
            GoogleSignIn.signIn(app, "me@example.com")
            addRow()
            assertTrue(DriveBackupWorker.runOneShotNow(app).success)
            emptyDatabase()
            // The restore reads back the file uploaded two steps earlier into the now empty
            // database.
            assertTrue(DriveBackupWorker.runRestoreNow(app).success)
            assertEquals("R1", restoredRow().referenceId)
        } finally {
            server.stop()
        }
    }
}

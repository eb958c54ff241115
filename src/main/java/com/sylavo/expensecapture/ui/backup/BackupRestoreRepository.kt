/*
 * Serializes every user table of the app's SQLite database into one JSON document and restores
 * from such a document. Writing walks each table with a cursor and maps each column's SQLite type
 * to a JSON value. The document carries an app marker, so parse can reject files this app did not
 * make. createAndSaveBackup writes the file to the cache, then tries to copy it into Downloads;
 * otherwise it returns a FileProvider uri that shareChooserIntent can send. Restore parses the
 * stream, then empties and refills the tables inside one transaction.
 */
package com.sylavo.expensecapture.ui.backup

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.sqlite.db.SupportSQLiteDatabase
import com.sylavo.expensecapture.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** What "Back up now" did; [uri] is the saved file (a FileProvider uri for the share sheet in the fallback). */
data class BackupSaveResult(val kind: Kind, val fileName: String? = null, val errorMessage: String? = null, val uri: Uri? = null) {
    enum class Kind { SAVED_TO_FOLDER, FALLBACK_SHARE_SHEET, ERROR }
}

/** The backup: one JSON file holding every table of the local database, marked as this app's. */
object BackupRestoreRepository {
    /**
     * Written into every backup and checked by parse; VERSION is written but never checked on
     * restore.
     */
    private const val APP = "expensecapture"
    private const val VERSION = 1

    /**
     * Assumes the application context is App, whose database supplies the open helper.
     */
    private fun db(context: Context) = (context.applicationContext as App).database.openHelper

    /**
     * Reads table names from sqlite_master, then drops Android's locale table, Room's schema table
     * and SQLite's own tables so backup and restore never touch them.
     */
    private fun tables(db: SupportSQLiteDatabase) = db.query("SELECT name FROM sqlite_master WHERE type = ?", arrayOf("table")).use { c ->
        generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
    }.filterNot { it == "android_metadata" || it == "room_master_table" || it.startsWith("sqlite_") }

    /** Writes every table to a fresh file in the cache (older backups there are removed). */
    internal fun writeBackupFile(context: Context): File {
        val db = db(context).readableDatabase
        val tables = JSONObject()
        // Each table becomes an array of row objects keyed by column name, in cursor order.
        for (t in tables(db)) tables.put(t, JSONArray().also { rows ->
            db.query("SELECT * FROM `$t`").use { c ->
                while (c.moveToNext()) rows.put(JSONObject().also { row ->
                    for (i in 0 until c.columnCount) row.put(c.getColumnName(i), when (c.getType(i)) {
                        // Integers become Long and reals Double; every other type is read with
                        // getString.
                        Cursor.FIELD_TYPE_INTEGER -> c.getLong(i)
                        Cursor.FIELD_TYPE_FLOAT -> c.getDouble(i)
                        Cursor.FIELD_TYPE_NULL -> JSONObject.NULL
                        else -> c.getString(i)
                    })
                })
            }
        })
        val json = JSONObject().put("app", APP).put("version", VERSION).put("createdAt", System.currentTimeMillis()).put("tables", tables)
        // Deletes the whole backups folder first, so only the newest backup file remains in the
        // cache.
        val dir = File(context.cacheDir, "backups").apply { deleteRecursively(); mkdirs() }
        // Locale.US keeps the timestamp digits ASCII whatever the device language.
        val stamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
        return File(dir, "expensecapture-backup-$stamp.json").apply { writeText(json.toString()) }
    }

    /** Saves a backup to Downloads (API 29+), else leaves it in app storage for the share sheet. */
    suspend fun createAndSaveBackup(context: Context): BackupSaveResult = withContext(Dispatchers.IO) {
        try {
            val file = writeBackupFile(context)
            // MediaStore.Downloads and RELATIVE_PATH need API 29. Any failure inside, including
            // the null checks below, yields null and falls back to the share-sheet path.
            val saved = if (Build.VERSION.SDK_INT >= 29) runCatching {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
                    put(MediaStore.MediaColumns.MIME_TYPE, "application/json")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                }
                // A null uri from insert or openOutputStream throws here and is caught by
                // runCatching, not by the outer catch.
                val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)!!
                context.contentResolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
                uri
            }.getOrNull() else null
            if (saved != null) BackupSaveResult(BackupSaveResult.Kind.SAVED_TO_FOLDER, file.name, uri = saved)
            else BackupSaveResult(BackupSaveResult.Kind.FALLBACK_SHARE_SHEET, file.name,
                uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file))
        } catch (e: Exception) {
            // Catches failures from writing the cache file or building the FileProvider uri; the
            // copy into Downloads has its own fallback.
            BackupSaveResult(BackupSaveResult.Kind.ERROR, errorMessage = "Backup failed: ${e.message}")
        }
    }

    /**
     * The read grant lets the receiving app open the content uri in EXTRA_STREAM.
     */
    fun shareChooserIntent(result: BackupSaveResult): Intent = Intent(Intent.ACTION_SEND)
        .setType("application/json")
        .putExtra(Intent.EXTRA_STREAM, result.uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

    /** The backup in [stream], or null when it isn't one this app made. */
    internal fun parse(stream: InputStream): JSONObject? = runCatching {
        // Malformed JSON throws inside runCatching and yields null, as does valid JSON without the
        // app marker or a "tables" key.
        JSONObject(stream.bufferedReader().readText()).takeIf { it.optString("app") == APP && it.has("tables") }
    }.getOrNull()

    /** Restores the backup in [stream]; throws, changing nothing, when it isn't one. */
    fun restoreFromFile(context: Context, stream: InputStream) =
        restore(context, stream.use { parse(it) } ?: throw IllegalArgumentException("That isn't a backup made by this app"))

    /** In one transaction: clears every table, then inserts the backup's rows. */
    internal fun restore(context: Context, backup: JSONObject) {
        val db = db(context).writableDatabase
        val saved = backup.getJSONObject("tables")
        // Nothing is committed unless setTransactionSuccessful runs, so an exception in any delete
        // or insert undoes the whole restore.
        db.beginTransaction()
        try {
            // The table list comes from the current database, so tables that exist only in the
            // backup are ignored.
            val tables = tables(db)
            // Every table is emptied before any insert, so a table missing from the backup
            // (skipped below) ends up empty.
            for (t in tables) db.execSQL("DELETE FROM `$t`")
            for (t in tables) {
                val rows = saved.optJSONArray(t) ?: continue
                for (i in 0 until rows.length()) {
                    val row = rows.getJSONObject(i)
                    val values = ContentValues()
                    // Values are typed from their JSON form: JSON null stays null, whole numbers
                    // become long, other numbers double, and anything else, including booleans,
                    // its string form.
                    for (k in row.keys()) when (val v = row.get(k)) {
                        JSONObject.NULL -> values.putNull(k)
                        is Int, is Long -> values.put(k, (v as Number).toLong())
                        is Number -> values.put(k, v.toDouble())
                        else -> values.put(k, v.toString())
                    }
                    // A conflicting row makes insert throw, which skips setTransactionSuccessful
                    // and rolls everything back.
                    db.insert(t, android.database.sqlite.SQLiteDatabase.CONFLICT_ABORT, values)
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}

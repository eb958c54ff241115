/*
 * Talks to Google Drive, using Google Sign-In for the account and plain HttpURLConnection for the
 * REST calls. Every request goes through open, which needs a signed-in account, builds the URL
 * from the base stored in Prefs and adds the bearer header. checked turns any status outside
 * 200..299 into an IOException. Uploads go into appDataFolder, and downloads read the newest file
 * there back into the cache. Both run on Dispatchers.IO because the connections block.
 */
package com.sylavo.expensecapture.export

import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.sylavo.expensecapture.util.Prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Backup files in the signed-in user's Google Drive (Drive v3 REST), kept in the app's own appDataFolder. */
object DriveBackupRepository {
    private const val SPACE = "appDataFolder"

    fun isSignedIn(context: Context) = GoogleSignIn.getLastSignedInAccount(context) != null
    fun signInIntent(context: Context): Intent = GoogleSignIn.getSignInIntent(context)
    fun accountFromSignInResult(data: Intent?): GoogleSignInAccount? = GoogleSignIn.getSignedInAccountFromIntent(data)

    private fun open(context: Context, path: String, method: String = "GET"): HttpURLConnection {
        val account = GoogleSignIn.getLastSignedInAccount(context) ?: throw IllegalStateException("Not signed in to Google Drive")
        // trimEnd('/') avoids a double slash when the stored base URL ends in '/', since every
        // path starts with one.
        return (URL(Prefs.getDriveBaseUrl(context).trimEnd('/') + path).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            setRequestProperty("Authorization", "Bearer ${account.idToken}")
        }
    }

    private fun HttpURLConnection.checked() = apply { if (responseCode !in 200..299) throw IOException("Google Drive answered $responseCode") }

    /** Uploads [file] (multipart: metadata, then content); returns the new file's id. */
    suspend fun uploadBackup(context: Context, file: File): String = withContext(Dispatchers.IO) {
        // The boundary is made unique per call from nanoTime, so it is unlikely to appear inside
        // the backup bytes.
        val boundary = "backup${System.nanoTime()}"
        val meta = JSONObject().put("name", file.name).put("parents", JSONArray().put(SPACE))
        val c = open(context, "/upload/drive/v3/files?uploadType=multipart", "POST")
        c.doOutput = true
        c.setRequestProperty("Content-Type", "multipart/related; boundary=$boundary")
        // The body is written as boundary, JSON metadata naming the file and its appDataFolder
        // parent, boundary, then the file bytes, closed by the boundary with trailing dashes.
        c.outputStream.use { out ->
            out.write("--$boundary\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n$meta\r\n--$boundary\r\nContent-Type: application/json\r\n\r\n".toByteArray())
            file.inputStream().use { it.copyTo(out) }
            out.write("\r\n--$boundary--\r\n".toByteArray())
        }
        // Reading the response sends the request; checked throws on a failed status before the
        // body is parsed for the id.
        JSONObject(c.checked().inputStream.bufferedReader().use { it.readText() }).getString("id")
    }

    /** Downloads the newest backup into the cache. */
    suspend fun downloadLatestBackup(context: Context): File = withContext(Dispatchers.IO) {
        // Lists appDataFolder newest-modified first, so index 0 is the latest backup.
        val list = open(context, "/drive/v3/files?spaces=$SPACE&orderBy=modifiedTime%20desc").checked()
        val files = JSONObject(list.inputStream.bufferedReader().use { it.readText() }).getJSONArray("files")
        if (files.length() == 0) throw FileNotFoundException("No backup in Google Drive yet")
        val id = files.getJSONObject(0).getString("id")
        // Writes to the same cache file every time, so only the last download is kept.
        File(context.cacheDir, "drive-restore.json").also { f ->
            open(context, "/drive/v3/files/$id?alt=media").checked().inputStream.use { i -> f.outputStream().use { i.copyTo(it) } }
        }
    }
}

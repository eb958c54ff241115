package com.sylavo.expensecapture.sms

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Telephony.Sms
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.util.Prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads the SMS inbox once (after READ_SMS is granted) and ingests every message; the result goes to Prefs. */
object SmsHistoryScanner {

    suspend fun scanIfNeeded(context: Context) {
        if (Prefs.isSmsScanDone(context)) return
        if (context.checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) return
        val app = context.applicationContext as App
        var read = 0
        var captured = 0
        withContext(Dispatchers.IO) {
            app.contentResolver.query(Sms.Inbox.CONTENT_URI, arrayOf(Sms.ADDRESS, Sms.BODY, Sms.DATE), null, null, "${Sms.DATE} ASC")?.use { c ->
                while (c.moveToNext()) {
                    read++
                    val sender = c.getString(0) ?: continue
                    if (TransactionIngestor.ingest(app.database, sender, c.getString(1).orEmpty(), c.getLong(2)) != null) captured++
                }
            }
        }
        Prefs.setSmsScanResult(context, System.currentTimeMillis(), read, captured)
    }

    /** Forgets the last scan and reads the inbox again (diagnostics). */
    suspend fun rescan(context: Context) {
        Prefs.resetSmsScan(context)
        scanIfNeeded(context)
    }
}

/*
 * Tests SMS ingestion at two levels. `TransactionIngestor.ingest` is called directly on a new
 * database to show duplicate suppression by reference and which unreadable messages are kept for
 * review. `SmsHistoryScanner` reads a FakeInbox provider registered under the "sms" authority,
 * only once READ_SMS is granted. It records read and captured counts in Prefs, and a rescan of the
 * same messages must capture nothing new.
 */
package com.sylavo.expensecapture.sms

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.util.Prefs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmsIngestTest {
    private val app = ApplicationProvider.getApplicationContext<App>()

    /**
     * Returns the same six rows from one institutional sender for any query, ignoring projection,
     * selection and sort.
     */
    class FakeInbox : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("address", "body", "date")).apply {
                // Two identical spends with the same reference, a credit, a chat message, a spend
                // with no reference and a message with a masked amount.
                listOf("Rs.450 spent at SWIGGY. Ref 412345678901", "Rs.450 spent at SWIGGY. Ref 412345678901",
                    "Rs 2,000 credited from RAHUL. Ref 998877665544", "Dinner at 8?", "Rs 1120 spent at DMART AVENUE",
                    "A/c XX1234 debited for INR ***").forEach { addRow(arrayOf("VM-HDFCBK", it, 1L)) }
            }
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, v: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun ingestStoresParsedOnceAndUnreadableAsUnparsed() = runBlocking {
        val db = AppDatabase.build(app, null)
        val sms = "INR 1,200.00 debited from A/c XX1234 to VPA cafe@ybl. UPI Ref No 300000000001"
        // The first ingest stores the row and returns it. The merchant is the VPA from the
        // message.
        assertEquals("cafe@ybl", TransactionIngestor.ingest(db, "VM-ICICIB", sms, 10L)!!.merchantRaw)
        // The same text again, with a reference already stored, returns null and adds no row.
        assertEquals(null, TransactionIngestor.ingest(db, "VM-ICICIB", sms, 11L))
        assertEquals(1, db.transactionDao().count())
        // A masked amount from an institutional sender cannot be parsed and is kept as unparsed.
        TransactionIngestor.ingest(db, "VM-ICICIB", "A/c XX1234 debited for INR ***. Call 1800", 12L)
        // The same kind of text from a phone-number sender is not kept, so only the first sender
        // appears below.
        TransactionIngestor.ingest(db, "+919800000000", "A/c XX1234 debited for INR ***", 13L)
        assertEquals(listOf("VM-ICICIB"), db.unparsedMessageDao().observeUnresolved().first().map { it.sender })
        db.close()
    }

    @Test
    fun historyScanReadsTheInboxOnceWhenPermitted() = runBlocking {
        // Registers the fake inbox under the "sms" authority, so the scanner's inbox query reaches
        // it.
        Robolectric.buildContentProvider(FakeInbox::class.java).create("sms")
        SmsHistoryScanner.scanIfNeeded(app)
        // Without READ_SMS the scan does not complete, and the flag stays false so a later call
        // can still run it.
        assertEquals(false, Prefs.isSmsScanDone(app))
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS)
        SmsHistoryScanner.scanIfNeeded(app)
        // 6 rows read. 3 captured: the duplicate spend counts once, plus the credit and the spend
        // without a reference. The chat message is skipped and the masked one goes to unparsed.
        assertEquals(listOf(true, 6, 3), listOf(Prefs.isSmsScanDone(app), Prefs.getSmsScanRead(app), Prefs.getSmsScanCaptured(app)))
        SmsHistoryScanner.rescan(app) // the same messages again, with or without a reference: nothing new
        assertEquals(listOf(6, 0), listOf(Prefs.getSmsScanRead(app), Prefs.getSmsScanCaptured(app)))
        // After both scans: 3 transactions and 1 unparsed message, with no duplicates from the
        // rescan.
        assertEquals(listOf(3, 1), listOf(app.database.transactionDao().count(), app.database.unparsedMessageDao().observeUnresolved().first().size))
    }
}

/*
 * Robolectric tests for the first-run permission flow, walking PermissionScreen through its
 * buttons. InboxProvider stands in for the SMS content provider with two fixed bank messages, so a
 * granted scan has real text to parse. One test declines SMS and checks that onboarding still
 * completes with recorded consents and two unique workers scheduled. The other grants READ_SMS and
 * checks the scan summary.
 */
package com.sylavo.expensecapture.ui.onboarding

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.util.Prefs
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A seeded SMS inbox: address, body, date. */
class InboxProvider : ContentProvider() {
    /**
     * Returning true reports the provider as created.
     */
    override fun onCreate() = true
    /**
     * Arguments are ignored: every query returns the same two rows with columns address, body and
     * date.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(arrayOf("address", "body", "date")).apply {
            // A card spend of 1,250.50 at SWIGGY and a transfer of 500.00 to ZOMATO add up to
            // 1750.50, which the summary shows rounded as "₹1751".
            addRow(arrayOf<Any>("VM-HDFCBK", "Rs.1,250.50 spent on Credit Card XX1234 at SWIGGY on 12-01-24. Avl bal Rs 45,000. Ref 412345678901", 1L))
            addRow(arrayOf<Any>("VM-HDFCBK", "Sent Rs.500.00 From HDFC Bank A/C *1234 To ZOMATO LTD On 12/01/24 Ref 401234567890", 2L))
        }
    /**
     * Write operations do nothing, and no type is reported.
     */
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, where: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, where: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>(StandardTestDispatcher())
    private val app = ApplicationProvider.getApplicationContext<App>()

    /**
     * WorkManager is replaced with its test version before each test, so that scheduled work can
     * be queried.
     */
    @Before fun workManager() = WorkManagerTestInitHelper.initializeTestWorkManager(app)

    /**
     * Waits up to ten seconds for the button before clicking it, since each step appears only
     * after the one before it.
     */
    private fun click(text: String) {
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText(text).performClick()
    }

    /**
     * Two Continue steps, then the SMS choice, then "Not now" for the next prompt; the walk ends
     * once "Go home" is shown.
     */
    private fun walk(smsButton: String) {
        click("Continue"); click("Continue"); click(smsButton); click("Not now")
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Go home").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun declinedFirstRunRecordsConsentsSchedulesWorkersAndCompletes() {
        var home = false
        rule.setContent { PermissionScreen { home = true } }
        walk("Skip")
        click("Go home")
        assertTrue(home && Prefs.isOnboardingComplete(app))
        runBlocking {
            // Declining still writes consent rows, so the `!!` expects rows for SMS and
            // NOTIFICATIONS, each with granted false.
            assertFalse(app.database.consentDao().get("SMS")!!.granted)
            assertFalse(app.database.consentDao().get("NOTIFICATIONS")!!.granted)
        }
        val wm = WorkManager.getInstance(app)
        // Each unique work name must have exactly one entry, and the name is the assertion
        // message.
        listOf("notification_checks", "daily_reminder").forEach { assertEquals(it, 1, wm.getWorkInfosForUniqueWork(it).get().size) }
    }

    @Test fun grantedSmsScanShowsTheSummary() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS)
        // Registers InboxProvider under the "sms" authority, so queries to the SMS content URI
        // reach the seeded rows.
        Robolectric.setupContentProvider(InboxProvider::class.java, "sms")
        rule.setContent { PermissionScreen {} }
        walk("Allow SMS access")
        rule.onNodeWithText("2 transactions captured").assertExists()
        // Both messages end up in Food & Dining, and 1750.50 is shown as ₹1751.
        rule.onNodeWithText("Top category: Food & Dining (₹1751)").assertExists()
        runBlocking { assertTrue(app.database.consentDao().get("SMS")!!.granted) }
    }
}

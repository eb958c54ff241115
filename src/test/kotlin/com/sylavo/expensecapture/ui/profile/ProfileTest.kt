/*
 * Robolectric tests for the profile area. The first test checks that exporting expenses between
 * two instants keeps only rows with from <= timestamp < to, and reads the written file back
 * through the share chooser that the export starts. The second test drives ProfileScreen's
 * delete-all-data flow through Compose and then inspects the database. Both tests seed rows
 * through tx, which writes straight into the application's own database, so the code under test
 * sees those rows.
 */
package com.sylavo.expensecapture.ui.profile

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.data.db.entity.TransactionDirection.DEBIT
import com.sylavo.expensecapture.data.db.entity.TransactionEntity
import com.sylavo.expensecapture.sms.TransactionIngestor
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val dao = app.database.transactionDao()

    /**
     * Every seeded row is a 10.0 debit. runBlocking makes the insert finish before the test goes
     * on, so the code under test can read the row.
     */
    private fun tx(merchant: String, at: Long) = runBlocking { dao.insert(TransactionEntity(amount = 10.0, direction = DEBIT, merchantRaw = merchant, timestampMillis = at)) }

    @Test fun exportHoldsOnlyTheRangesRows() = runBlocking {
        val from = 1_764_547_200_000L
        // The range is one day (86,400,000 ms) long.
        val to = from + 86_400_000L
        // Two rows sit on each edge. "Before" (from − 1) and "After" (to) are outside the range,
        // and "First, Ltd" (from) and "Last" (to − 1) are inside it, so the start is inclusive and
        // the end is exclusive. The comma in "First, Ltd" exercises field quoting.
        tx("Before", from - 1); tx("First, Ltd", from); tx("Last", to - 1); tx("After", to)
        exportExpensesInRange(app, from, to, app)
        // Robolectric's shadow records the activities the export starts, and nextStartedActivity
        // takes the chooser it launched.
        val chooser = shadowOf(app).nextStartedActivity
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The exported file is looked up in cacheDir by the Uri's last path segment.
        val lines = File(app.cacheDir, uri.lastPathSegment!!).readLines()
        // Three lines means one line at index 0 plus the two in-range rows. The later row, "Last",
        // comes first.
        assertEquals(3, lines.size)
        // The merchant is written inside double quotes, so "First, Ltd" stays one field despite
        // its comma.
        assertTrue(lines[1].contains("\"Last\"") && lines[2].contains("\"First, Ltd\""))
    }

    @Test fun deletingAllDataEmptiesTheTables() {
        tx("Shop", 1L)
        var deleted = false
        // Only the trailing callback is observed. It sets deleted, which the wait below polls.
        rule.setContent { ProfileScreen(app, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}) { deleted = true } }
        // The button is not on the first screenful, so the scrollable container is scrolled until
        // that text is composed.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Delete all data"))
        rule.onNodeWithText("Delete all data").performClick()
        // onNodeWithText matches the exact text by default, so this finds the node reading just
        // "Delete", not "Delete all data".
        rule.onNodeWithText("Delete").performClick()
        // The condition calls waitForIdle on each poll so pending UI work runs. The wait fails
        // after 5,000 ms if deleted never turns true.
        rule.waitUntil(5_000) { rule.waitForIdle(); deleted }
        runBlocking {
            assertEquals(0, dao.count())
            // After the reset the category table holds exactly the default names. getAll's order
            // is compared against a sorted list, so it must come back sorted by name.
            assertEquals(AppDatabase.DEFAULT_CATEGORIES.map { it.first }.sorted(), app.database.categoryDao().getAll().map { it.name })
            // The SWIGGY SMS shows that merchant-to-category mapping still works on the restored
            // defaults. The !! fails the test if ingest returns null.
            val sms = TransactionIngestor.ingest(app.database, "VM-HDFCBK", "Rs.450 spent at SWIGGY. Ref 412345678901", 2L)!!
            assertEquals("Food & Dining", app.database.categoryDao().getById(sms.categoryId!!)!!.name)
        }
    }
}

/*
 * Compose UI tests for the home dashboard, manual entry, unparsed-message review, categories,
 * search and analytics, all run on the App's real database. Helpers insert debit transactions
 * stamped with the current time, read every transaction back, and fill the shared
 * Amount/Merchant/Save form. Cases that must compose every card run on a tall screen
 * configuration. Each test waits for text to appear and then checks the stored rows or Prefs.
 */
package com.sylavo.expensecapture.ui

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.TransactionDirection.DEBIT
import com.sylavo.expensecapture.data.db.entity.TransactionEntity
import com.sylavo.expensecapture.data.db.entity.TransactionSource
import com.sylavo.expensecapture.data.db.entity.UnparsedMessageEntity
import com.sylavo.expensecapture.ui.analytics.AnalyticsScreen
import com.sylavo.expensecapture.ui.categories.CategoriesScreen
import com.sylavo.expensecapture.ui.home.DashboardCustomizeScreen
import com.sylavo.expensecapture.ui.home.HomeScreen
import com.sylavo.expensecapture.ui.home.HomeSection
import com.sylavo.expensecapture.ui.review.UnparsedReviewScreen
import com.sylavo.expensecapture.ui.search.SearchScreen
import com.sylavo.expensecapture.ui.theme.ExpenseCaptureTheme
import com.sylavo.expensecapture.util.Prefs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Tall enough to compose every home and analytics card; dialogs are tested at the default size. */
private const val TALL = "w411dp-h2400dp"

@RunWith(RobolectricTestRunner::class)
class HomeAndLedgerScreensTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val db get() = app.database

    /**
     * Before each test, the update manifest URL is set to port 1 on the loopback address, so any
     * update check the screens start is sent to this machine only.
     */
    @Before fun noUpdateServer() = Prefs.setUrl(app, "update_manifest_url", "http://127.0.0.1:1/update.json")

    private fun show(content: @Composable () -> Unit) = rule.setContent { ExpenseCaptureTheme(content) }
    /**
     * A single non-waiting check, used to assert that text is absent once a wait for other text
     * has passed.
     */
    private fun shown(text: String, part: Boolean = false) = rule.onAllNodesWithText(text, substring = part).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String, part: Boolean = false) = rule.waitUntil(5000) { shown(text, part) }
    /**
     * Records a debit at the current time; with no categoryId the spend is uncategorized, as the
     * analytics test expects.
     */
    private fun spend(amount: Double, merchant: String, categoryId: Long? = null) = runBlocking {
        db.transactionDao().insert(TransactionEntity(amount = amount, direction = DEBIT, merchantRaw = merchant,
            categoryId = categoryId, timestampMillis = System.currentTimeMillis()))
    }
    /**
     * Reading between 0 and Long.MAX_VALUE returns every transaction, whatever its timestamp.
     */
    private fun allTx() = runBlocking { db.transactionDao().getBetween(0, Long.MAX_VALUE) }
    /**
     * Every navigation callback is a no-op, so taps that would leave Home do nothing.
     */
    private fun home() = show { HomeScreen(app, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}) }
    /**
     * The Add-expense dialog and the Convert dialog use the same Amount/Merchant/Save fields.
     */
    private fun enterAndSave(amount: String, merchant: String) {
        rule.onNodeWithText("Amount").performTextInput(amount)
        rule.onNodeWithText("Merchant").performTextInput(merchant)
        rule.onNodeWithText("Save").performClick()
    }

    @Config(qualifiers = TALL) @Test fun homeShowsMonthSpendAndRecentTransaction() {
        spend(250.0, "Swiggy"); spend(100.5, "Uber")
        home()
        // 250 + 100.5 gives the month total "₹350.50", and both merchants are listed as recent.
        waitFor("₹350.50"); waitFor("Swiggy"); waitFor("Uber")
    }

    @Test fun addingAnExpenseFromHomeStoresIt() {
        home()
        rule.onNodeWithText("Add expense").performClick()
        enterAndSave("99.5", "Cafe")
        rule.waitUntil(5000) { allTx().isNotEmpty() }
        val tx = allTx().single()
        // The typed "99.5" must be stored as 99.5 exactly (delta 0.0), as a DEBIT with merchant
        // "Cafe".
        assertEquals(99.5, tx.amount, 0.0); assertEquals("Cafe", tx.merchantRaw); assertEquals(DEBIT, tx.direction)
    }

    @Config(qualifiers = TALL) @Test fun hidingASectionRemovesItFromHome() {
        show {
            // Starts on the customize screen; its back callback sets the flag to false, which
            // shows Home.
            var customizing by remember { mutableStateOf(true) }
            if (customizing) DashboardCustomizeScreen(app) { customizing = false }
            else HomeScreen(app, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {})
        }
        // Toggling Recent off and then on again moves it to the end of the stored section order.
        repeat(2) { rule.onNodeWithContentDescription("Recent").performClick(); rule.waitForIdle() } // hidden, then shown again
        assertEquals(HomeSection.RECENT, Prefs.getHomeSectionOrder(app).last())
        // Quick actions is hidden once and stays hidden.
        rule.onNodeWithContentDescription("Quick actions").performClick()
        rule.onNodeWithContentDescription("Back").performClick()
        waitFor("Spent this month")
        // Only once the home header is visible is the absence of "Quick actions" checked.
        assertEquals(false, shown("Quick actions"))
    }

    @Test fun convertingAnUnparsedMessageCreatesATransaction() {
        // A timestamp of 1000 is used so the converted transaction can be seen to keep the
        // message's time.
        runBlocking { db.unparsedMessageDao().insert(UnparsedMessageEntity(sender = "BANK", body = "Paid Rs 500",
            timestampMillis = 1_000L, reason = "No amount", rawHash = "h")) }
        show { UnparsedReviewScreen(app) {} }
        waitFor("Paid Rs 500")
        rule.onNodeWithText("Convert").performClick()
        enterAndSave("500", "Shop")
        waitFor("Nothing needs review", part = true)
        val tx = allTx().single()
        // The new transaction carries UNPARSED_REVIEW as its source and the message's timestamp of
        // 1000, not the moment of conversion.
        assertEquals(TransactionSource.UNPARSED_REVIEW, tx.source); assertEquals(1_000L, tx.timestampMillis)
    }

    @Test fun deletingACategoryAfterConfirming() {
        val cat = runBlocking { db.categoryDao().getAll() }.first()
        show { CategoriesScreen(app) {} }
        waitFor(cat.name)
        // Each category row has its own delete icon, labelled "Delete <name>"; the plain "Delete"
        // button then confirms.
        rule.onNodeWithContentDescription("Delete ${cat.name}").performClick()
        rule.onNodeWithText("Delete").performClick()
        // The row is gone once getById returns null.
        rule.waitUntil(5000) { runBlocking { db.categoryDao().getById(cat.id) } == null }
    }

    @Test fun searchFindsByPartOfTheMerchant() {
        spend(80.0, "Swiggy Bangalore"); spend(20.0, "Uber")
        show { SearchScreen(app) {} }
        // "wigg" is a fragment from inside "Swiggy Bangalore", so matching is on part of the
        // merchant.
        rule.onNodeWithText("Merchant").performTextInput("wigg")
        waitFor("Swiggy Bangalore")
        assertEquals(false, shown("Uber"))
    }

    @Config(qualifiers = TALL) @Test fun analyticsShowsEachCategorysShare() {
        val food = runBlocking { db.categoryDao().getAll() }.first { it.name == "Food & Dining" }
        // The 300 is put in Food & Dining and the 100 has no category, giving a total of 400.
        spend(300.0, "Swiggy", food.id); spend(100.0, "Shop")
        show { AnalyticsScreen(app) }
        // Amounts here are expected as whole rupees, such as "₹300", not with two decimals.
        waitFor("Food & Dining"); waitFor("₹300"); waitFor("Uncategorized"); waitFor("₹100"); waitFor("₹400")
    }
}

/*
 * Compose UI tests for the finance screens, each rendering a single screen inside
 * ExpenseCaptureTheme over the App's real Room database and Prefs. A test seeds rows through DAOs,
 * a preference or a local HTTP server, drives the screen through its visible text and content
 * descriptions, and then checks either the text shown or the stored state. The helpers share a
 * five-second wait, and effect coroutines run on a StandardTestDispatcher.
 */
package com.sylavo.expensecapture.ui

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.billing.BillingStandIn
import com.sylavo.expensecapture.categorization.CategorizationEngine
import com.sylavo.expensecapture.data.db.entity.*
import com.sylavo.expensecapture.ui.bills.BillsScreen
import com.sylavo.expensecapture.ui.budgets.BudgetsScreen
import com.sylavo.expensecapture.ui.calculator.CalculatorScreen
import com.sylavo.expensecapture.ui.diagnostics.DiagnosticsScreen
import com.sylavo.expensecapture.ui.investments.InvestmentsScreen
import com.sylavo.expensecapture.ui.notifications.NotificationCenterScreen
import com.sylavo.expensecapture.ui.paycycle.PayCycleScreen
import com.sylavo.expensecapture.ui.paywall.PaywallScreen
import com.sylavo.expensecapture.ui.rules.AutomationRulesScreen
import com.sylavo.expensecapture.ui.theme.ExpenseCaptureTheme
import com.sylavo.expensecapture.util.Prefs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class FinanceScreensTest {
    /**
     * Effect coroutines are queued on a StandardTestDispatcher rather than run eagerly, so the
     * waits below are what let them progress.
     */
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>(StandardTestDispatcher())
    private val app = ApplicationProvider.getApplicationContext<App>()
    /**
     * A getter, so each use reads `app.database` again instead of caching one instance.
     */
    private val db get() = app.database

    private fun show(content: @Composable () -> Unit) = rule.setContent { ExpenseCaptureTheme(content) }
    /**
     * With substring set, partial text is enough, which the pay-cycle test needs for its "From N
     * ..." line.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    /**
     * onNodeWithText needs exactly one match, so a label shown twice, or not yet shown, fails the
     * click.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    @Test fun billAddedShowsWithItsDueDay() {
        show { BillsScreen(app) {} }
        rule.onNodeWithContentDescription("Add bill").performClick()
        rule.onNodeWithText("Name").performTextInput("Rent")
        rule.onNodeWithText("Amount").performTextInput("15000")
        rule.onNodeWithText("Due day (1-31)").performTextInput("5")
        click("Save")
        // The typed "15000" is expected back formatted as "₹15000.00" together with due day 5.
        waitFor("₹15000.00 · due day 5")
        // A task is linked to the only saved bill through billId; `single()` fails if the save
        // stored no bill or more than one.
        runBlocking { db.taskDao().insert(TaskEntity(title = "Pay Rent", billId = db.billDao().getAll().single().id)) }
        click("Mark paid") // the bill's task is done with it
        // Marking the bill paid must also mark the linked task done and set its completion time.
        rule.waitUntil(5000) { runBlocking { db.taskDao().getAll() }.single().let { it.done && it.completedAt != null } }
    }

    @Test fun budgetOverItsLimitShowsAsOver() {
        runBlocking {
            // Relies on a seeded "Food & Dining" category; `first` throws if it is missing.
            val food = db.categoryDao().getAll().first { it.name == "Food & Dining" }.id
            db.budgetDao().insert(BudgetEntity(categoryId = food, monthlyLimit = 100.0))
            db.transactionDao().insert(TransactionEntity(amount = 250.0, direction = TransactionDirection.DEBIT,
                merchantRaw = "Cafe", categoryId = food, timestampMillis = System.currentTimeMillis()))
        }
        show { BudgetsScreen(app) {} }
        // A spend of 250 against a limit of 100 should show both amounts and the over-budget
        // label.
        waitFor("₹250.00 of ₹100.00 · Over budget")
    }

    @Test fun payDaySettingMovesTheCycle() {
        show { PayCycleScreen(app) {} }
        // The trailing space stops "From 1 " from matching texts such as "From 17 ...", so the
        // first wait checks the default day 1 only.
        waitFor("From 1 ", substring = true)
        click("Change")
        // The field is cleared first, because typing into it as it stands would add "17" to the
        // existing value.
        rule.onNodeWithText("Day of month (1-28)").performTextClearance()
        rule.onNodeWithText("Day of month (1-28)").performTextInput("17")
        click("Save")
        waitFor("From 17 ", substring = true)
        assertEquals(17, Prefs.getPayDay(app))
    }

    @Test fun ruleAddedDecidesTheNextCategorisation() {
        show { AutomationRulesScreen(app) {} }
        rule.onNodeWithContentDescription("Add rule").performClick()
        rule.onNodeWithText("Merchant contains").performTextInput("Swiggy")
        // Category chips load asynchronously, so the test waits for "Groceries" before clicking
        // it.
        waitFor("Groceries")
        click("Groceries")
        click("Save")
        // The rule is listed in lowercase even though "Swiggy" was typed.
        waitFor("Merchant contains \"swiggy\"")
        runBlocking {
            val groceries = db.categoryDao().getAll().first { it.name == "Groceries" }.id
            // A new engine built on the same DAOs must send "SWIGGY BLR" to Groceries, so a match
            // ignores case and needs only part of the merchant.
            assertEquals(groceries, CategorizationEngine(db.merchantRuleDao(), db.categoryDao()).categorize("SWIGGY BLR", 90.0, TransactionDirection.DEBIT))
        }
    }

    @Test fun calculatorGivesMultiplicationPrecedence() {
        show { CalculatorScreen {} }
        "12+30×2=".forEach { click(it.toString()) }
        rule.onNodeWithText("72").assertExists()
    }

    @Test fun tappingNotificationMarksItReadAndOpensItsRoute() {
        runBlocking { db.notificationDao().insert(NotificationEntity(type = NotificationType.BILL, title = "Rent due", body = "Tomorrow", deepLinkRoute = "bills")) }
        val routes = mutableListOf<String>()
        show { NotificationCenterScreen(app, {}, { routes += it }) }
        waitFor("Rent due")
        click("Rent due")
        // The route list must equal exactly ["bills"], so a tap that navigated twice would fail.
        rule.waitUntil(5000) { routes == listOf("bills") }
        assertTrue(runBlocking { db.notificationDao().observeAll().first().single().read })
    }

    @Test fun paywallPurchaseLeavesPremiumOff() {
        show { PaywallScreen(app) {} }
        click("Buy premium")
        waitFor("Purchase not completed")
        // After the failure message, the premium flag must still be off.
        assertFalse(BillingStandIn.isPremium(app))
    }

    @Test fun navSyncFromTheScreenRevaluesAHolding() {
        // Port 0 makes the OS pick a free port, which is read back through `server.address.port`.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/nav") { ex ->
            val body = "Scheme Code;ISIN 1;ISIN 2;Scheme Name;Net Asset Value;Date\n120503;-;-;Axis Fund;40.0;01-Jan-2026\n".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // Points the app's NAV download preference at the local server.
            Prefs.setUrl(app, "amfi_nav_url", "http://127.0.0.1:${server.address.port}/nav")
            // 12.5 units held at a stored value of 100; after a sync at NAV 40 the value becomes
            // 12.5 × 40 = 500, shown as "₹500.00".
            runBlocking { db.investmentDao().insert(InvestmentEntity(name = "Axis Fund", type = InvestmentType.MUTUAL_FUND, units = 12.5, schemeCode = "120503", currentValue = 100.0)) }
            show { InvestmentsScreen(app) {} }
            waitFor("₹100.00")
            rule.onNodeWithContentDescription("Sync NAV").performClick()
            waitFor("₹500.00")
        } finally {
            // Stopping in `finally` releases the port even when a wait times out.
            server.stop(0)
        }
    }

    @Test fun clearingTheCrashLogEmptiesIt() {
        runBlocking { db.crashLogDao().insert(CrashLogEntity(level = "ERROR", tag = "Test", message = "boom")) }
        show { DiagnosticsScreen(app) {} }
        waitFor("boom")
        click("Clear log")
        // "Clear log" opens a confirmation, and "Clear" confirms it.
        click("Clear")
        waitFor("No crash log entries")
        assertTrue(runBlocking { db.crashLogDao().observeAll().first().isEmpty() })
    }
}

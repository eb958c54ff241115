/*
 * Runs NotificationCheckWorker directly with `doWork` against the app database and checks what it
 * stores and posts. Each test seeds rows such as budgets, bills, investments or debits, runs the
 * worker and reads back notifications, tasks, investment values or subscriptions. The budget test
 * runs the worker twice to show that alerts are not repeated. The NAV test serves a small
 * semicolon-separated file from a local HttpServer to which the preference points.
 */
package com.sylavo.expensecapture.notifications

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import com.sun.net.httpserver.HttpServer
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.BillEntity
import com.sylavo.expensecapture.data.db.entity.BudgetEntity
import com.sylavo.expensecapture.data.db.entity.InvestmentEntity
import com.sylavo.expensecapture.data.db.entity.InvestmentType.MUTUAL_FUND
import com.sylavo.expensecapture.data.db.entity.NotificationType
import com.sylavo.expensecapture.data.db.entity.TransactionDirection.DEBIT
import com.sylavo.expensecapture.data.db.entity.TransactionEntity
import com.sylavo.expensecapture.util.Prefs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class NotificationCheckWorkerTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val db = app.database
    /**
     * One day in milliseconds, used to date debits relative to now.
     */
    private val day = 86_400_000L
    /**
     * Builds the worker and calls `doWork` directly, with no scheduling or constraints.
     */
    private fun runWorker() = runBlocking { TestListenableWorkerBuilder<NotificationCheckWorker>(app).build().doWork() }
    /**
     * The timestamp is `daysAgo` whole days before the current time, so the "monthly" gaps depend
     * on this helper and not on calendar months.
     */
    private suspend fun debit(merchant: String, daysAgo: Int, amount: Double = 199.0, categoryId: Long? = null) = db.transactionDao()
        .insert(TransactionEntity(amount = amount, direction = DEBIT, merchantRaw = merchant, categoryId = categoryId, timestampMillis = System.currentTimeMillis() - daysAgo * day))

    @Test fun overBudgetAndBillDueTomorrowNotifyOnceAcrossRuns() = runBlocking {
        // Without this permission nothing could be posted and `posted` would come out empty.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val category = db.categoryDao().getAll().first()
        // A limit of 100 against the 150 debit below, in the same category, makes the category
        // over budget.
        db.budgetDao().insert(BudgetEntity(categoryId = category.id, monthlyLimit = 100.0))
        debit("Cafe", 0, 150.0, category.id)
        // The due day is tomorrow's day of month. At month end this is 1, which still means
        // tomorrow.
        db.billDao().insert(BillEntity(name = "Power", amount = 900.0, dueDay = LocalDate.now().plusDays(1).dayOfMonth))
        assertEquals(Result.success(), runWorker())
        val stored = db.notificationDao().observeAll().first()
        runWorker()
        // A second run adds no stored notifications, so each alert is raised only once.
        assertEquals(stored.size, db.notificationDao().observeAll().first().size)
        assertEquals(listOf("Over budget: ${category.name}"), stored.filter { it.type == NotificationType.BUDGET }.map { it.title })
        assertEquals(listOf("Bill due: Power"), stored.filter { it.type == NotificationType.BILL }.map { it.title })
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .associateBy { it.extras.getString(Notification.EXTRA_TITLE) }
        // Every stored notification was also posted, matched by count.
        assertEquals(stored.size, posted.size)
        // The bill alert's tap intent carries the "bills" route in its `deepLinkRoute` extra.
        assertEquals("bills", shadowOf(posted.getValue("Bill due: Power").contentIntent).savedIntent.getStringExtra("deepLinkRoute"))
        // The due bill also creates exactly one "Pay Power" task, and the second run does not add
        // another.
        assertEquals(1, db.taskDao().getAll().count { it.title == "Pay Power" })
    }

    @Test fun navSyncRevaluesFundHoldingsWithUnits() = runBlocking {
        // Semicolon-separated rows after a header and a section line. The second scheme's NAV is
        // "N.A.", which gives no number.
        val nav = "Scheme Code;ISIN Div Payout/ ISIN Growth;ISIN Div Reinvestment;Scheme Name;Net Asset Value;Date\n\n" +
            "Open Ended Schemes(Debt Scheme)\n\n119551;INF000A01;-;Sample Bond Fund - Growth;40.0000;16-Dec-2026\n" +
            "119552;INF000A02;-;Sample Paused Fund;N.A.;16-Dec-2026\n"
        // Port 0 lets the system pick a free port, which is read back for the URL below.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/NAVAll.txt") { ex -> nav.toByteArray().let { ex.sendResponseHeaders(200, it.size.toLong()); ex.responseBody.use { o -> o.write(it) } } }
        server.start()
        try {
            Prefs.setUrl(app, "amfi_nav_url", "http://127.0.0.1:${server.address.port}/NAVAll.txt")
            // 12.5 units at a NAV of 40.0 should give a current value of 500.
            val fund = db.investmentDao().insert(InvestmentEntity(name = "Bond", type = MUTUAL_FUND, units = 12.5, schemeCode = "119551", currentValue = 1.0))
            // The same scheme with no units: its value must stay 7.0 and `navUpdatedAt` must stay
            // null.
            val noUnits = db.investmentDao().insert(InvestmentEntity(name = "Bond 2", type = MUTUAL_FUND, schemeCode = "119551", currentValue = 7.0))
            runWorker()
            val byId = db.investmentDao().getByType(MUTUAL_FUND).associateBy { it.id }
            assertEquals(500.0, byId.getValue(fund).currentValue, 1e-9)
            assertEquals(7.0, byId.getValue(noUnits).currentValue, 0.0)
            assertNull(byId.getValue(noUnits).navUpdatedAt)
        } finally { server.stop(0) }
    }

    @Test fun threeMonthlyPaymentsToOneMerchantBecomeASubscription() = runBlocking {
        // Debits 61, 31 and 1 days ago form three roughly monthly payments. Gym has only two,
        // which is not enough.
        listOf(61, 31, 1).forEach { debit("StreamCo", it) }
        listOf(31, 1).forEach { debit("Gym", it) }
        runWorker()
        val subs = db.subscriptionDao().getActive()
        // The merchant is stored in lower case, and only the three-payment merchant qualifies.
        assertEquals(listOf("streamco"), subs.map { it.merchantNormalized })
        assertEquals(199.0, subs[0].amount, 0.0)
    }
}

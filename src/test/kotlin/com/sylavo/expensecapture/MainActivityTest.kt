/*
 * Drives the whole app under Robolectric and checks it through the Compose semantics tree. Each
 * test opens MainActivity with `start`, optionally passing a deep-link route in the intent extra,
 * and then waits for known on-screen text. `waitFor` and `click` poll the tree because composition
 * runs on a StandardTestDispatcher and does not appear at once. Onboarding state lives in Prefs,
 * so tests that skip onboarding must set it before `start`.
 */
package com.sylavo.expensecapture

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.sylavo.expensecapture.util.Prefs
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * An empty rule launches no activity of its own, because Robolectric builds MainActivity in
     * `start`. The rule still finds that activity's compose content.
     */
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())
    private val app = ApplicationProvider.getApplicationContext<App>()

    @Before fun setUp() {
        // WorkManager must be initialised in test mode before the app enqueues any work. Without
        // this, enqueue calls made at launch would fail.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // Set before any activity starts, so whatever reads this preference at launch gets a
        // loopback address and not a real host.
        Prefs.setUrl(app, "update_manifest_url", "http://127.0.0.1:1/none")
    }

    /**
     * `setup()` runs create, start and resume in order. A null deep link still adds the extra key,
     * only with no value.
     */
    private fun start(deepLink: String? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_DEEP_LINK, deepLink)).setup()

    /**
     * Polls for up to 10 s until at least one node carries exactly this text. If it never appears,
     * the wait times out and fails the test.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The wait comes first because `onNodeWithText` fails at once if the node is not composed yet.
     */
    private fun click(text: String) {
        waitFor(text)
        rule.onNodeWithText(text).performClick()
    }

    /** The start command: launches the app and prints what its first screen shows. */
    @Test fun startShowsOnboardingThenHome() {
        start()
        waitFor("Choose your language")
        val texts = mutableListOf<String>()
        // Collects text depth-first, so the printed list follows tree order.
        fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.children.forEach(::walk)
        }
        walk(rule.onRoot().fetchSemanticsNode())
        println("First screen: " + texts.joinToString(" | "))
        // The order must match the onboarding steps. Each click waits for its button, so a step
        // that changes its label stalls here until timeout.
        click("Continue"); click("Continue"); click("Skip"); click("Not now"); click("Go home")
        waitFor("Spent this month")
        assertTrue(Prefs.isOnboardingComplete(app))
    }

    @Test fun everyRouteTheAppOpensHasAScreen() {
        // Marks onboarding done before launch so the activity opens straight on home.
        Prefs.setOnboardingComplete(app)
        val controller = start()
        waitFor("Spent this month")
        // Each route reaches the running activity through `newIntent`, not a fresh launch. No
        // assertion is made per route, so a route passes as long as its screen composes without
        // throwing before `waitForIdle` returns.
        listOf(
            "home", "dashboard_customize", "productivity", "analytics", "profile", "ledger", "unparsed_review", "categories",
            "rules", "search", "bills", "budgets", "subscriptions", "pay_cycle", "night_summary", "investments", "calculator",
            "diagnostics", "notifications", "permissions", "premium", "backup_restore", "tasks", "habits", "goals", "projects",
            "project_detail/1", "review", "timeline", "notes", "journal", "shopping", "split_expenses", "split_expenses/add",
            "split_expenses/1", "smart_splits", "smart_split_create", "smart_split_detail/s1", "smart_split_history", "family",
            "family_invite/f1", "family_tasks/f1", "family_expenses/f1", "family_documents/f1", "family_sos/f1",
            "family_calendar/f1", "family_notifications/f1", "permission",
        ).forEach { route ->
            controller.newIntent(Intent().putExtra(MainActivity.EXTRA_DEEP_LINK, route))
            rule.waitForIdle()
        }
    }

    @Test fun notificationDeepLinkOpensItsScreen() {
        Prefs.setOnboardingComplete(app)
        // The deep link is present in the launch intent itself, unlike the `newIntent` path above.
        start(deepLink = "bills")
        waitFor("No bills yet")
    }
}

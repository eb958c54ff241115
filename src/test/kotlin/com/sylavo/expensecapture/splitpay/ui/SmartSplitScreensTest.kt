/*
 * Robolectric Compose tests for the split-pay screens, run against real FamilyAuthRepository and
 * SplitPayRepository instances and the App database. signUp leaves each new user signed in, so the
 * last signUp call decides who is current, and cabSplit makes that user the payer. Tests then
 * change the current user with auth.signIn, drive a screen by its visible text, and check
 * repository rows, stored notifications or the UPI intent that was started.
 */
package com.sylavo.expensecapture.splitpay.ui

import androidx.activity.ComponentActivity
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.family.data.FamilyAuthRepository
import com.sylavo.expensecapture.splitpay.data.SplitPayRepository
import com.sylavo.expensecapture.splitpay.data.SplitPayResult
import com.sylavo.expensecapture.splitpay.model.ParticipantStatus
import com.sylavo.expensecapture.splitpay.model.SmartSplit
import com.sylavo.expensecapture.splitpay.model.SmartSplitParticipant
import com.sylavo.expensecapture.splitpay.model.UserPayProfile
import com.sylavo.expensecapture.ui.theme.ExpenseCaptureTheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceUntilIdle
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.UUID

/**
 * Every test runs under Robolectric on a fixed 480x1000dp screen configuration.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1000dp")
class SmartSplitScreensTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val auth = FamilyAuthRepository()
    private val repo = SplitPayRepository()

    /** Signs a new user up (and in) with a pay profile; returns the email. */
    private fun signUp(name: String, phone: String = "", upi: String = ""): String = runBlocking {
        // A random UUID gives every call its own email, so several sign-ups in one test never
        // reuse an account.
        val email = "${UUID.randomUUID()}@mail.in"
        auth.signUp(email, "secret")
        // The `!!` depends on signUp having signed the new user in; if no user is current, it
        // throws here and the test fails before reaching any screen.
        repo.saveProfile(UserPayProfile(auth.getCurrentUser()!!.uid, name, email, phone, upi))
        email
    }

    /**
     * Polls for up to 5000 ms until some node's whole text equals the argument, and fails with a
     * timeout otherwise.
     */
    private fun waitFor(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Asha (signed in) paid for "Cab"; Ravi owes 250.5 of it. */
    private fun cabSplit(ravi: String) = runBlocking {
        // The payer is whoever is signed in at this moment, so callers must sign up or sign in the
        // payer first.
        val asha = auth.getCurrentUser()!!.uid
        // With a total of 500 and Ravi's share of 250.5, the later UPI test expects the amount
        // "250.50"; if createSplit does not return Success, the cast throws and the test stops.
        val split = SmartSplit(description = "Cab", totalAmount = 500.0, payerId = asha, payerName = "Asha", payerUpiId = "asha@okbank")
        (repo.createSplit(split, listOf(SmartSplitParticipant(displayName = "Ravi", participantUserId = ravi, shareAmount = 250.5))) as SplitPayResult.Success).value
    }

    @Test
    fun splitCreatedByOneUserIsOwedByTheOtherAndNotifiedOnce() {
        // Builds a ten-digit number starting with 9, for example "9" + 123456789 = "9123456789",
        // which is new on every run.
        val phone = "9" + (100000000..999999999).random()
        val raviEmail = signUp("Ravi", phone)
        // Asha signs up second, so she is the signed-in creator of the split while Ravi only has a
        // profile.
        signUp("Asha")
        // Once onCreated stores an id here, the content recomposes from the create form into the
        // watcher plus the list.
        val created = mutableStateOf<String?>(null)
        rule.setContent {
            ExpenseCaptureTheme {
                if (created.value == null) SmartSplitCreateScreen(onBack = {}, onCreated = { created.value = it })
                else { SmartSplitNotificationWatcher(app); SmartSplitsScreen({}, {}, {}, {}) }
            }
        }
        // name and share typed straight after the phone are kept through its lookup
        mapOf("Description" to "Dinner", "Total amount" to "600", "Phone" to "0$phone", "Name" to "Ravi", "Share" to "300")
            .forEach { (label, text) -> rule.onNode(hasSetTextAction() and hasText(label)).performTextInput(text) }
        // Create is pressed only after the lookup for the number, typed with a leading 0 such as
        // "09123456789", has shown "Has the app".
        waitFor("Has the app")
        rule.onNodeWithText("Create").performClick()
        rule.waitUntil(5000) { created.value != null }

        // Switching users happens under composed content; the list and watcher must follow the new
        // user without setContent being called again.
        runBlocking { auth.signIn(raviEmail, "secret") }
        waitFor("To Asha - Dinner")
        rule.waitUntil(5000) { runBlocking { app.database.notificationDao().observeAll().first() }.isNotEmpty() }
        // Letting pending work settle before `single()` makes a second notification row fail the
        // test, which is what "notified once" means.
        rule.waitForIdle()
        // The share typed as "300" is expected back with two decimals and the rupee sign.
        assertEquals("Asha added you - you owe ₹300.00", runBlocking { app.database.notificationDao().observeAll().first() }.single().body)
    }

    @Test
    fun rowRemovedOrEditedWhileLookupsRunKeepsTheOtherRowAndItsEdits() {
        // Lookups go into this TestScope, so none of them finishes until advanceUntilIdle runs
        // below, which leaves them all pending during the edits.
        val lookups = TestScope()
        val rows = mutableStateListOf(ParticipantEntry(phone = "5"), ParticipantEntry(phone = "6"))
        rule.setContent { LazyColumn { ParticipantListContent(rows, lookups, repo)(this) } }
        // Moves the Compose clock 700 ms forward before any edits are made.
        rule.mainClock.advanceTimeBy(700)
        // Types into the second row's Name and then removes the first row, both while both lookups
        // are still pending.
        rule.onAllNodes(hasSetTextAction() and hasText("Name"))[1].performTextInput("Asha")
        rule.onAllNodesWithContentDescription("Remove")[0].performClick()
        lookups.advanceUntilIdle()
        // Only the row with phone "6" should remain, keeping its typed name and marked checked
        // once its own lookup finishes.
        assertEquals(listOf("Asha" to true), rows.map { it.name to it.checked })
        rule.onNode(hasSetTextAction() and hasText("Phone")).performTextInput("7")
        // Editing the phone again clears the checked flag, so a result from an earlier number
        // cannot stay attached.
        assertEquals(false, rows.single().checked)
    }

    @Test
    fun payerMarkingParticipantPaidConfirmsTheirShare() {
        signUp("Asha")
        // Ravi is a random uid with no account, so only signed-in Asha, the payer, uses the detail
        // screen and its "Mark paid" control.
        val id = cabSplit(ravi = UUID.randomUUID().toString())
        rule.setContent { ExpenseCaptureTheme { SmartSplitDetailScreen(id, onBack = {}) } }
        waitFor("Mark paid")
        rule.onNodeWithText("Mark paid").performClick()
        waitFor("confirmed")
        assertEquals(ParticipantStatus.CONFIRMED, runBlocking { repo.observeParticipants(id).first() }.single().status)
    }

    @Test
    fun participantPayingByUpiLaunchesIntentWithPayeeAndAmount() {
        val raviEmail = signUp("Ravi")
        // Ravi's uid is read before Asha's sign-up makes her the current user.
        val ravi = auth.getCurrentUser()!!.uid
        signUp("Asha")
        val id = cabSplit(ravi)
        runBlocking { auth.signIn(raviEmail, "secret") }
        rule.setContent { ExpenseCaptureTheme { SmartSplitDetailScreen(id, onBack = {}) } }
        waitFor("Pay via UPI")
        rule.onNodeWithText("Pay via UPI").performClick()
        // Robolectric records the activity started for a result; its data URI is the UPI payment
        // link.
        val uri = shadowOf(rule.activity).nextStartedActivityForResult.intent.data!!
        // The query holds payee address, payee name, amount and currency, and the 250.5 share is
        // formatted to two decimals as "250.50".
        assertEquals(listOf("asha@okbank", "Asha", "250.50", "INR"), listOf("pa", "pn", "am", "cu").map(uri::getQueryParameter))
    }
}

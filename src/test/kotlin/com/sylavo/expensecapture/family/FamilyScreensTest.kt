/*
 * Renders each family screen inside ExpenseCaptureTheme on a ComponentActivity and drives it as a
 * user would, through text fields, buttons and content descriptions. Most tests first call
 * `family()`, which signs up a new account and creates a family through the repositories, then
 * open one screen for that family id. `add` captures the common add dialog: open with the "Add"
 * icon, fill fields by label, confirm, then wait for the first value to appear. Results are
 * checked on screen, in repository flows, or in the intents the screens start, caught by
 * Robolectric shadows.
 */
package com.sylavo.expensecapture.family

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.runtime.*
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.family.data.*
import com.sylavo.expensecapture.family.ui.*
import com.sylavo.expensecapture.family.ui.modules.*
import com.sylavo.expensecapture.ui.theme.ExpenseCaptureTheme
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class FamilyScreensTest {
    /**
     * A ComponentActivity host lets `shadowOf(rule.activity)` capture activities started for a
     * result.
     */
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>(StandardTestDispatcher())
    private val app = ApplicationProvider.getApplicationContext<App>()

    private fun show(screen: @Composable () -> Unit) = rule.setContent { ExpenseCaptureTheme { screen() } }
    /**
     * Matches substrings, so text such as "Paid by …" inside a longer label still counts.
     */
    private fun waitFor(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Matches exact text only, and waits until no such node is left.
     */
    private fun waitGone(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    /**
     * The field order matters only in that the first pair's value is the text awaited. Each label
     * must match exactly one node, or `onNodeWithText` throws.
     */
    private fun add(vararg fields: Pair<String, String>) {
        rule.onNodeWithContentDescription("Add").performClick()
        fields.forEach { (label, text) -> rule.onNodeWithText(label).performTextInput(text) }
        rule.onNodeWithText("Add").performClick()
        waitFor(fields[0].second)
    }
    /** A fresh user signed up, owning a family as "Asha": (uid, familyId). */
    private fun family() = runBlocking {
        val auth = FamilyAuthRepository()
        // A random address, so sign-up never clashes with an account from another test.
        auth.signUp("${UUID.randomUUID()}@mail.in", "secret1")
        val uid = auth.currentUser!!.uid
        uid to (FamilyRepository().createFamily("Sharmas", uid, "Asha") as FamilyResult.Success).value
    }

    @Test fun signedInOwnerCreatesFamilyAndInvitesOverWhatsApp() {
        FamilyAuthRepository().signOut() // the stand-in's user is process-wide
        // Observable state: when the hub's second callback sets it, recomposition swaps the hub
        // for the invite screen of that family id.
        var invite by mutableStateOf<String?>(null)
        show { invite?.let { FamilyInviteScreen(it) {} } ?: FamilyHubScreen({}, { invite = it }, {}, {}, {}, {}, {}, {}) }
        rule.onNodeWithText("Email").performTextInput("${UUID.randomUUID()}@mail.in")
        rule.onNodeWithText("Password").performTextInput("secret1")
        rule.onNodeWithText("Create account").performClick()
        waitFor("Family name")
        rule.onNodeWithText("Family name").performTextInput("Sharmas")
        rule.onNodeWithText("Create").performClick()
        waitFor("Owner")
        rule.onNodeWithText("Invite").performClick()
        rule.onNodeWithText("Mobile number").performTextInput("98765 43210")
        rule.onNodeWithText("Send invite").performClick()
        waitFor("Invite code")
        // Sending the invite started an activity whose data is a link to the normalised number.
        // The "98765 43210" typed above becomes 919876543210.
        val uri = shadowOf(app).nextStartedActivity.data!!
        assertEquals("https://wa.me/919876543210", uri.toString().substringBefore('?'))
        val text = uri.getQueryParameter("text")!!
        // The invite code is pulled from the message text where it follows "code=".
        val code = Regex("code=(\\w+)").find(text)!!.groupValues[1]
        // The message must hold the deep link built from the same family id and code.
        assertTrue(text.contains(MicroAppDeepLink.build(invite!!, code)))
        rule.onNodeWithText(code).assertIsDisplayed()
    }

    @Test fun sharedTaskAddedAndCompleted() {
        val id = family().second
        show { FamilyTasksScreen(id) {} }
        add("Title" to "Buy milk")
        // The task row's toggle marks it complete.
        rule.onNode(isToggleable()).performClick()
        // Polls the repository flow directly, so the completion is checked in storage and not only
        // on screen.
        rule.waitUntil(5000) { runBlocking { SharedTaskRepository(familyId = id).observe().first().single().completed } }
    }

    @Test fun sharedExpenseShowsItsPayerAndDeletes() {
        val id = family().second
        show { FamilyExpensesScreen(id) {} }
        add("Description" to "Groceries", "Amount" to "250")
        waitFor("Paid by Asha")
        // The clickable node next to the "Paid by" text removes the expense.
        rule.onNode(hasClickAction() and hasAnySibling(hasText("Paid by Asha"))).performClick()
        waitGone("Groceries")
    }

    @Test fun pickedDocumentIsUploadedAndListed() {
        val id = family().second
        val file = File(app.cacheDir, "lease.pdf").apply { writeText("lease") }
        show { FamilyDocumentsScreen(id) {} }
        rule.onNodeWithContentDescription("Add").performClick()
        // Tapping Add started a document picker for a result. Feeding back RESULT_OK with a file
        // URI acts as the user's choice.
        val activity = shadowOf(rule.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitFor("lease.pdf")
    }

    @Test fun emergencyContactAddedAndDeleted() {
        val id = family().second
        show { FamilySosScreen(id) {} }
        add("Name" to "Dr Rao", "Phone" to "080 1234567", "Relationship" to "Doctor")
        rule.onNodeWithContentDescription("Delete").performClick()
        waitGone("Dr Rao")
    }

    @Test fun activityFeedListsEventsNewestFirst() {
        val (uid, id) = family()
        // Events are written through the repositories, with no UI involved. The 5 ms delays give
        // each event a later time, so the order below is fixed.
        runBlocking {
            val tasks = SharedTaskRepository(familyId = id)
            addTask(tasks, id, "Buy milk", null, uid, "Asha")
            delay(5)
            tasks.setCompleted(tasks.observe().first().single(), true, uid, "Asha")
            delay(5)
            addEmergencyContact(EmergencyContactRepository(familyId = id), id, "Dr Rao", "080", "Doctor", uid, "Asha")
        }
        show { FamilyActivityScreen(id) {} }
        waitFor("Asha:")
        val shown = rule.onAllNodes(hasText("Asha:", substring = true)).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].first().text }
        // The first-added event appears last, so the feed is sorted newest first.
        assertEquals(listOf("Asha: emergency contact added", "Asha: task completed", "Asha: task added"), shown)
    }
}

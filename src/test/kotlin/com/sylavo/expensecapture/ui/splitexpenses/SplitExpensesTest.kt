/*
 * Robolectric Compose test that takes one split expense through adding, listing and deleting. A
 * single mutableStateOf picks the screen: -1 shows the add screen, null shows the list, and any
 * other value shows that expense's detail screen. Each screen's callbacks write this state to move
 * to the next screen. type fills text fields found by their label, and waitFor polls for up to
 * 5,000 ms until some node contains the given text.
 */
package com.sylavo.expensecapture.ui.splitexpenses

import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.ui.theme.ExpenseCaptureTheme
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplitExpensesTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>(StandardTestDispatcher())
    private val app = ApplicationProvider.getApplicationContext<App>()

    /**
     * Matches editable nodes whose text equals the label. i picks among same-labelled fields in
     * semantics order, and each participant row has its own "Name" and "Share" field.
     */
    private fun type(label: String, text: String, i: Int = 0) =
        rule.onAllNodes(hasSetTextAction() and hasText(label))[i].performTextInput(text)

    /**
     * substring = true lets a summary be found inside longer text. waitUntil throws if nothing
     * matches within 5,000 ms.
     */
    private fun waitFor(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun expenseSplitBetweenTwoShowsEachShareAndDeletesFromDetail() {
        // The state starts at -1 so the add screen is shown first.
        val screen = mutableStateOf<Long?>(-1)
        rule.setContent {
            ExpenseCaptureTheme {
                when (val s = screen.value) {
                    -1L -> AddSplitExpenseScreen(app, onBack = { screen.value = null })
                    // Opening an expense stores its id, which selects the detail branch below.
                    null -> SplitExpensesScreen(app, {}, {}, onOpenExpense = { screen.value = it }, {})
                    else -> SplitExpenseDetailScreen(app, s, onBack = { screen.value = null })
                }
            }
        }
        type("Description", "Dinner"); type("Total amount", "600")
        // The shares, 400 + 200, add up to the 600 total.
        type("Name", "Asha", 0); type("Share", "400", 0)
        type("Name", "Ravi", 1); type("Share", "200", 1)
        rule.onNodeWithText("Save").performClick()
        // The list shows each participant's share with two decimals, joined by " · ".
        waitFor("Asha ₹400.00 · Ravi ₹200.00")

        rule.onNodeWithText("Dinner").performClick()
        // Waiting for a participant name confirms that the detail screen has loaded.
        waitFor("Ravi")
        rule.onNodeWithContentDescription("Delete").performClick()
        // The icon above was found by content description. This text match finds a different node:
        // the button that reads "Delete".
        rule.onNodeWithText("Delete").performClick()
        // Deleting returns through onBack to the list, which is now empty.
        waitFor("No split expenses yet.")
    }
}

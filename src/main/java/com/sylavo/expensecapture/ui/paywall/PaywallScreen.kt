/*
 * Shows whether premium is active and offers a purchase button until it is. Premium state is read
 * from BillingStandIn when the screen is first composed and read again after each purchase
 * attempt, with a message about the outcome listed below.
 */
package com.sylavo.expensecapture.ui.paywall

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.billing.BillingStandIn

/** Premium: its state from billing, and the purchase flow. */
@Composable
fun PaywallScreen(app: App, onBack: () -> Unit) {
    var premium by remember { mutableStateOf(BillingStandIn.isPremium(app)) }
    var message by remember { mutableStateOf<String?>(null) }
    Scaffold(topBar = {
        TopAppBar(title = { Text("Premium") },
            navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } })
    }) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            item {
                ListItem(headlineContent = { Text(if (premium) "Premium is active" else "ExpenseCapture Premium") },
                    supportingContent = { Text("Support the app and unlock premium features.") })
            }
            if (!premium) item {
                ListItem(headlineContent = {
                    Button({
                        // The call runs directly in the click handler. Its Boolean picks the
                        // message, while the premium flag is re-read from billing rather than
                        // taken from that result.
                        message = if (BillingStandIn.purchasePremium(app)) "Purchase complete" else "Purchase not completed"
                        premium = BillingStandIn.isPremium(app)
                    }) { Text("Buy premium") }
                })
            }
            // Appears only after a purchase attempt, since message starts as null.
            message?.let { item { ListItem(headlineContent = { Text(it) }) } }
        }
    }
}

/*
 * Collects the DAO's active-subscription flow into a list. On Dismiss it writes the row back with
 * dismissed set, and leaves the on-screen list to change from the flow, not locally.
 */
package com.sylavo.expensecapture.ui.subscriptions

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import com.sylavo.expensecapture.App
import kotlinx.coroutines.launch
import java.text.DateFormat
import java.util.Date

/** The recurring payments found in the transactions; dismissing one hides it. */
@Composable
fun SubscriptionsScreen(app: App, onBack: () -> Unit) {
    val dao = app.database.subscriptionDao()
    val subs by dao.observeActive().collectAsState(emptyList())
    val scope = rememberCoroutineScope()
    // The formatter is built once per composition, using the medium date style of the default
    // locale.
    val dates = remember { DateFormat.getDateInstance(DateFormat.MEDIUM) }
    Scaffold(topBar = {
        TopAppBar(title = { Text("Subscriptions") },
            navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } })
    }) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            if (subs.isEmpty()) item { ListItem(headlineContent = { Text("No recurring payments detected yet") }) }
            items(subs, key = { it.id }) { sub ->
                ListItem(
                    headlineContent = { Text(sub.name) },
                    supportingContent = { Text("₹%.2f · next %s".format(sub.amount, dates.format(Date(sub.nextExpectedAt)))) },
                    trailingContent = { TextButton({ scope.launch { dao.update(sub.copy(dismissed = true)) } }) { Text("Dismiss") } })
            }
        }
    }
}

/*
 * Shows the stored notifications as a live list and lets the user clear them all or open a single
 * entry. Unread entries have bold titles. A tap marks the entry read in a coroutine and then, if
 * it has a deep-link route, hands that route to the caller's navigation callback.
 */
package com.sylavo.expensecapture.ui.notifications

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.sylavo.expensecapture.App
import kotlinx.coroutines.launch

/** The stored notifications, newest first; a tap marks one read and opens its route. */
@Composable
fun NotificationCenterScreen(app: App, onBack: () -> Unit, onNavigate: (String) -> Unit) {
    val dao = app.database.notificationDao()
    val notifications by dao.observeAll().collectAsState(emptyList())
    val scope = rememberCoroutineScope()
    // Clear all is disabled while the list is empty and removes every stored notification in one
    // DAO call.
    Scaffold(topBar = {
        TopAppBar(title = { Text("Notifications") },
            navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
            actions = { TextButton({ scope.launch { dao.clearAll() } }, enabled = notifications.isNotEmpty()) { Text("Clear all") } })
    }) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            // The placeholder row is emitted only when the list is empty, ahead of the normal item
            // rows.
            if (notifications.isEmpty()) item { ListItem(headlineContent = { Text("No notifications") }) }
            // Entries without a route are still marked read, but they cause no navigation.
            items(notifications, key = { it.id }) { n ->
                ListItem(
                    headlineContent = { Text(n.title, fontWeight = if (n.read) FontWeight.Normal else FontWeight.Bold) },
                    supportingContent = { Text(n.body) },
                    // Marked read before leaving, as leaving cancels this screen's scope.
                    modifier = Modifier.clickable { scope.launch { dao.markRead(n.id); n.deepLinkRoute?.let(onNavigate) } })
            }
        }
    }
}

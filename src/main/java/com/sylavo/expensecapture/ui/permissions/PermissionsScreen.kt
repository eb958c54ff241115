/*
 * Lists three runtime permissions with their grant state and a request button for each one that is
 * missing. The states are read from the system when the screen is first composed. After any
 * request result, all three are re-read.
 */
package com.sylavo.expensecapture.ui.permissions

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import com.sylavo.expensecapture.App

/** SMS, notifications and contacts: whether each is granted, and a button that requests it. */
@Composable
fun PermissionsScreen(app: App, onBack: () -> Unit) {
    val permissions = listOf("SMS" to Manifest.permission.READ_SMS,
        "Notifications" to Manifest.permission.POST_NOTIFICATIONS, "Contacts" to Manifest.permission.READ_CONTACTS)
    // Returns one Boolean per entry in the same order as permissions, so states[i] lines up with
    // permissions[i].
    fun granted() = permissions.map { ContextCompat.checkSelfPermission(app, it.second) == PackageManager.PERMISSION_GRANTED }
    var states by remember { mutableStateOf(granted()) }
    // The result flag is ignored and every permission is re-checked, so all rows follow the
    // system's current answers.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { states = granted() }
    Scaffold(topBar = {
        TopAppBar(title = { Text("Permissions") },
            navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } })
    }) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            // Rows are keyed by position, and the Request button appears only on rows that are not
            // granted.
            items(permissions.indices.toList()) { i ->
                ListItem(
                    headlineContent = { Text(permissions[i].first) },
                    supportingContent = { Text(if (states[i]) "Granted" else "Not granted") },
                    trailingContent = { if (!states[i]) Button({ launcher.launch(permissions[i].second) }) { Text("Request") } })
            }
        }
    }
}

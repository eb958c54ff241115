/*
 * Holds the editable state of one person on the create form and draws their row. ParticipantEntry
 * keeps the name, phone and share text, plus the lookup outcome in matchedUserId and checked, all
 * as Compose state. ParticipantRow shows the fields, passes every edit to a callback, and calls
 * onLookupDebounced once the phone stops changing. The caller sets matchedUserId and checked, and
 * the status line appears only when checked is true.
 */
package com.sylavo.expensecapture.splitpay.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/** One person on the create form; the fields are snapshot state so edits in place recompose. */
class ParticipantEntry(name: String = "", phone: String = "", share: String = "") {
    var name by mutableStateOf(name)
    var phone by mutableStateOf(phone)
    var share by mutableStateOf(share)
    /**
     * Null when no user matched; it is shown only once checked is true.
     */
    var matchedUserId by mutableStateOf<String?>(null)
    var checked by mutableStateOf(false)
}

/** Name, share and phone of one person; looks the phone up once typing pauses. */
@Composable
fun ParticipantRow(
    entry: ParticipantEntry,
    onRemove: () -> Unit,
    onPhoneChange: (String) -> Unit,
    onShareChange: (String) -> Unit,
    onNameChange: (String) -> Unit,
    onLookupDebounced: () -> Unit,
) {
    val lookup by rememberUpdatedState(onLookupDebounced) // the latest, which keeps edits made during the delay
    // Keyed on the phone, so each edit cancels the pending delay and starts it again. The lookup
    // runs only after 600 ms without a change; for example, typing ten digits quickly triggers one
    // lookup, 600 ms after the last digit.
    LaunchedEffect(entry.phone) {
        // A blank phone, or an entry already checked, starts no lookup.
        if (entry.phone.isBlank() || entry.checked) return@LaunchedEffect
        delay(600)
        lookup()
    }
    Column {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(entry.name, onNameChange, Modifier.weight(1f), label = { Text("Name") })
            OutlinedTextField(entry.share, onShareChange, Modifier.weight(0.6f), label = { Text("Share") })
            IconButton(onClick = onRemove) { Icon(Icons.Filled.Delete, "Remove") }
        }
        OutlinedTextField(entry.phone, onPhoneChange, label = { Text("Phone") })
        if (entry.checked) Text(
            if (entry.matchedUserId != null) "Has the app" else "Not on the app: share a pay link",
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

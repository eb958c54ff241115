/*
 * Renders one editable row in a participant list for creating a split: name, share and phone
 * fields, a remove button, a contact picker and an app-user lookup. Every edit writes straight
 * into the ParticipantEntry at the given index of the shared participants list, so the caller
 * reads results from that list rather than from callbacks. Changing the phone, by typing or by
 * picking a contact, clears matchedUserId and checked, which brings back the "Check on app"
 * button. The lookup runs in the caller's coroutineScope and fills matchedUserId, and the name if
 * it is blank, from the repository result.
 */
package com.sylavo.expensecapture.splitpay.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.sylavo.expensecapture.splitpay.data.SplitPayRepository
import com.sylavo.expensecapture.util.rememberContactPhonePicker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.SmartSplitCreateScreenItemContent(
    index: Int,
    participants: SnapshotStateList<ParticipantEntry>,
    coroutineScope: CoroutineScope,
    repository: SplitPayRepository
) {
    // The entry is looked up by index on each composition; the callbacks remembered on entry are
    // rebuilt only when a different entry object sits at this index.
    val entry = participants[index]
    // A picked contact replaces the phone and resets the match state just as typing does. It
    // supplies the name only when none was typed, so a typed name survives the pick.
    val launchContactPicker = rememberContactPhonePicker(remember(entry) {
        { name, phone ->
            entry.phone = phone
            entry.matchedUserId = null
            entry.checked = false
            if (entry.name.isBlank() && name.isNotBlank()) {
                entry.name = name
            }
        }
    })
    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weights 1 and 0.7 split the width left over after the spacer and the delete
            // button, so the name field gets about 59% of it (1/1.7).
            OutlinedTextField(
                value = entry.name,
                onValueChange = remember(entry) {
                    { value: String ->
                        entry.name = value
                    }
                },
                label = { Text("Name") },
                modifier = Modifier.weight(1f)
            )
            Spacer(modifier = Modifier.width(8.dp))
            // The share is stored as the raw text typed; nothing here parses or checks it.
            OutlinedTextField(
                value = entry.share,
                onValueChange = remember(entry) {
                    { value: String ->
                        entry.share = value
                    }
                },
                label = { Text("Share") },
                modifier = Modifier.weight(0.7f)
            )
            // The button is disabled when only one participant remains, so this button cannot
            // empty the list.
            IconButton(
                onClick = remember(index) {
                    {
                        // The closure is keyed on index and removes whatever entry sits at that
                        // position when it is clicked.
                        participants.removeAt(index)
                    }
                },
                enabled = participants.size > 1
            ) {
                Icon(Icons.Filled.Delete, contentDescription = "Remove")
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Any typed change drops an earlier match, because that match belonged to the old
            // number.
            OutlinedTextField(
                value = entry.phone,
                onValueChange = remember(entry) {
                    { value: String ->
                        entry.phone = value
                        entry.matchedUserId = null
                        entry.checked = false
                    }
                },
                label = { Text("Phone (optional)") },
                modifier = Modifier.weight(1f)
            )
            IconButton(
                onClick = launchContactPicker
            ) {
                Icon(
                    Icons.Filled.AccountBox,
                    contentDescription = "Pick from Contacts"
                )
            }
            Spacer(modifier = Modifier.width(8.dp))

            // Both conditions are needed because checked is set before the lookup finishes. A
            // lookup that finds no user leaves checked true and matchedUserId null, so the button
            // stays on screen.
            if (entry.checked && entry.matchedUserId != null) {
                Icon(
                    imageVector = Icons.Filled.CheckCircle,
                    contentDescription = "Has the app",
                    tint = MaterialTheme.colorScheme.primary
                )
                Text(
                    "Has the app",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(start = 4.dp)
                )
            } else {
                TextButton(onClick = {
                    coroutineScope.launch {
                        // Look up whether this phone number belongs to an app user
                        entry.checked = true
                        // When findUserByPhone returns null, the coroutine ends with no match
                        // recorded.
                        val user = repository.findUserByPhone(entry.phone) ?: return@launch
                        entry.matchedUserId = user.uid
                        if (entry.name.isBlank()) {
                            // If the user's name is blank the email is used, and if that is also
                            // blank, "some user".
                            entry.name = user.name.ifBlank { user.email.ifBlank { "some user" } }
                        }
                    }
                }) {
                    Text("Check on app")
                }
            }
        }
    }
}

/*
 * Shows the form for a new split: a description, a total, a participant list and an error line,
 * with a Create action in the top bar. All form state is remembered Compose state, passed to
 * CreateSplitAction along with the repository, the payer's uid and display name, and onCreated.
 * Signed-out users see only a sign-in message.
 */
package com.sylavo.expensecapture.splitpay.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.sylavo.expensecapture.family.data.FamilyAuthRepository
import com.sylavo.expensecapture.splitpay.data.SplitPayRepository
import com.sylavo.expensecapture.splitpay.model.UserPayProfile
import com.sylavo.expensecapture.ui.splitexpenses.SplitScaffold
import com.sylavo.expensecapture.ui.splitexpenses.field

/** "smart_split_create": a new split paid by the signed-in user; onCreated gets the new split's id. */
@Composable
fun SmartSplitCreateScreen(onBack: () -> Unit, onCreated: (String) -> Unit) {
    val repository = remember { SplitPayRepository() }
    val user = signedInUser(remember { FamilyAuthRepository() })
    // Loads again when the uid changes, and stays null while loading or when signed out.
    val payProfile = produceState<UserPayProfile?>(null, user?.uid) { value = user?.let { repository.getProfile(it.uid) } }
    val participants = remember { mutableStateListOf(ParticipantEntry()) }
    // Three separate text states, in order: description, amount and error message.
    val (description, amount, error) = remember { List(3) { mutableStateOf("") } }
    val scope = rememberCoroutineScope()
    // The payer name is the profile name, or the account email when the profile or its name is
    // missing or blank.
    SplitScaffold("New smart split", onBack, actions = {
        if (user != null) TextButton(
            onClick = CreateSplitAction(participants, scope, amount, description, error, user.uid,
                payProfile.value?.name?.ifBlank { null } ?: user.email, repository, onCreated, payProfile),
        ) { Text("Create") }
    }) {
        if (user == null) {
            item { Text("Sign in from Smart splits first.") }
            return@SplitScaffold
        }
        item { field(description, "Description") }
        item { field(amount, "Total amount") }
        // Applied to this list scope like the item calls above, with the same participant list,
        // scope and repository.
        ParticipantListContent(participants, scope, repository)(this)
        if (error.value.isNotBlank()) item { Text(error.value, color = MaterialTheme.colorScheme.error) }
    }
}

/*
 * Shows a split-payment screen in stages. With no one signed in it shows only an email sign-in
 * form. Once signed in, it loads the user's pay profile; while none exists, a form for name, phone
 * and UPI id sits above the split lists. The signed-in user comes from collecting the auth
 * repository's state flow. Every per-user value (the profile, its loaded flag and both split
 * lists) is keyed on the uid, so signing in or out starts them fresh. One error state is shared by
 * the sign-in form and the profile form, and the history screen reuses the same user lookup.
 */
package com.sylavo.expensecapture.splitpay.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.google.firebase.auth.FirebaseUser
import com.sylavo.expensecapture.family.data.AuthResult
import com.sylavo.expensecapture.family.data.FamilyAuthRepository
import com.sylavo.expensecapture.splitpay.data.SplitPayRepository
import com.sylavo.expensecapture.splitpay.data.SplitPayResult
import com.sylavo.expensecapture.splitpay.model.UserPayProfile
import com.sylavo.expensecapture.ui.common.rupees
import com.sylavo.expensecapture.ui.splitexpenses.SplitScaffold
import com.sylavo.expensecapture.ui.splitexpenses.field
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/**
 * remember keeps one flow instance across recompositions so collectAsState does not resubscribe;
 * the initial value is the current user, so the first frame already reflects an existing sign-in
 * instead of flashing null.
 */
@Composable
internal fun signedInUser(auth: FamilyAuthRepository): FirebaseUser? =
    remember { auth.observeAuthState() }.collectAsState(auth.getCurrentUser()).value

/**
 * A blank string means "no error": the list gets an error row only while the text is non-blank.
 */
private fun LazyListScope.errorItem(error: MutableState<String>) {
    if (error.value.isNotBlank()) item { Text(error.value, color = MaterialTheme.colorScheme.error) }
}

/** Email sign-in through the Auth stand-in, shown while nobody is signed in. */
private fun LazyListScope.signInForm(auth: FamilyAuthRepository, scope: CoroutineScope, email: MutableState<String>, password: MutableState<String>, error: MutableState<String>) {
    item { Text("Sign in to split with people who have the app.") }
    item { field(email, "Email") }
    item { field(password, "Password") }
    errorItem(error)
    item {
        // Wraps an auth call into a click handler that launches it in the screen's scope and
        // writes back its error message; orEmpty turns a null message into "", which clears any
        // earlier error via errorItem.
        val run = { call: suspend (String, String) -> AuthResult -> { scope.launch { error.value = call(email.value, password.value).errorMessage.orEmpty() }; Unit } }
        Row {
            // Both buttons go through the same wrapper and read the same email and password; only
            // the repository method differs.
            Button(onClick = run(auth::signIn)) { Text("Sign in") }
            TextButton(onClick = run(auth::signUp)) { Text("Create account") }
        }
    }
}

/** "smart_splits": splits I paid for and shares I owe; sign-in and pay profile first. */
@Composable
fun SmartSplitsScreen(onBack: () -> Unit, onCreateNew: () -> Unit, onOpenSplit: (String) -> Unit, onOpenHistory: () -> Unit) {
    val auth = remember { FamilyAuthRepository() }
    val repository = remember { SplitPayRepository() }
    val scope = rememberCoroutineScope()
    val user = signedInUser(auth)
    // List(2) builds two separate states, destructured in order; the remember has no key, so typed
    // text survives a change of user.
    val (email, password) = remember { List(2) { mutableStateOf("") } }
    // The fourth state, error, is the same object passed to the sign-in form and the profile form,
    // so a message from one can still show in the other.
    val (name, phone, upi, error) = remember { List(4) { mutableStateOf("") } }
    val saving = remember { mutableStateOf(false) }
    // Keyed on the uid so a different user starts with no profile and loaded = false, rather than
    // seeing the previous user's data.
    val profile = remember(user?.uid) { mutableStateOf<UserPayProfile?>(null) }
    val loaded = remember(user?.uid) { mutableStateOf(false) }
    // Reruns on every uid change; loaded becomes true only after getProfile returns, so the
    // profile form at the check below never appears before the lookup finishes. With no user,
    // nothing is fetched and loaded is set at once.
    LaunchedEffect(user?.uid) { user?.let { profile.value = repository.getProfile(it.uid) }; loaded.value = true }
    // With no user the screen collects an empty list instead of querying; the flow is rebuilt
    // whenever the uid changes.
    val mine by remember(user?.uid) { user?.let { repository.observeMySplits(it.uid) } ?: flowOf(emptyList()) }.collectAsState(emptyList())
    val owed by remember(user?.uid) { user?.let { repository.observeSplitsIOwe(it.uid) } ?: flowOf(emptyList()) }.collectAsState(emptyList())
    SplitScaffold(
        "Smart splits", onBack,
        actions = { TextButton(onClick = onOpenHistory) { Text("History") } },
        fab = { if (user != null) FloatingActionButton(onClick = onCreateNew) { Icon(Icons.Filled.Add, "New split") } },
    ) {
        if (user == null) {
            signInForm(auth, scope, email, password, error)
            // Ends the list builder early, so a signed-out user sees only the sign-in rows and
            // none of the split sections.
            return@SplitScaffold
        }
        // The form is shown only when the lookup has finished and found nothing; the split lists
        // below still render under it.
        if (loaded.value && profile.value == null) {
            item { Text("Your pay profile: people find you by phone and pay you on this UPI id.") }
            item { field(name, "Your name") }
            item { field(phone, "Phone") }
            item { field(upi, "UPI id") }
            errorItem(error)
            item {
                // saving is set true before launching, and the button stays disabled while it is
                // true, so one tap starts one save.
                Button(enabled = !saving.value, onClick = {
                    saving.value = true
                    scope.launch {
                        // The lambda builds the profile from the signed-in uid and email, the name
                        // and phone it is handed, and the trimmed UPI id. profile is set only on
                        // Success, which makes the form above disappear.
                        saveSmartSplitProfile({ n, ph ->
                            val p = UserPayProfile(user.uid, n, user.email, ph, upi.value.trim())
                            repository.saveProfile(p).also { if (it is SplitPayResult.Success) profile.value = p }
                        }, name, phone, saving, error)
                    }
                }) { Text("Save profile") }
            }
        }
        item { Text("Splits you paid", style = MaterialTheme.typography.titleMedium) }
        items(mine, key = smartSplitKey) { split ->
            ListItem(
                headlineContent = { Text(split.description) },
                trailingContent = { Text(rupees(split.totalAmount)) },
                modifier = Modifier.clickable(onClick = splitOpener(onOpenSplit, split)),
            )
        }
        item { Text("You owe", style = MaterialTheme.typography.titleMedium) }
        // Each share the user owes is a clickable card that opens its split through
        // participantSplitOpener.
        items(owed, key = participantOweKey) { p -> Card(onClick = participantSplitOpener(onOpenSplit, p)) { participantCardContent(p) } }
    }
}

/** "smart_split_history": the shares I have settled. */
@Composable
fun SplitHistoryScreen(onBack: () -> Unit) {
    val auth = remember { FamilyAuthRepository() }
    val repository = remember { SplitPayRepository() }
    // Null when signed out, which selects the empty flow below and the sign-in hint.
    val uid = signedInUser(auth)?.uid
    val history by remember(uid) { uid?.let { repository.observeHistory(it) } ?: flowOf(emptyList()) }.collectAsState(emptyList())
    SplitScaffold("Settled splits", onBack) {
        // Both empty cases share this row: a signed-out user always has an empty history, so the
        // uid check picks the wording.
        if (history.isEmpty()) item { Text(if (uid == null) "Sign in from Smart splits to see your history." else "Nothing settled yet.") }
        items(history, key = participantOweKey) { p ->
            ListItem(
                headlineContent = { Text("To ${p.payerName.ifBlank { "Someone" }} - ${p.splitDescription}") },
                trailingContent = { Text(rupees(p.shareAmount)) },
            )
        }
    }
}

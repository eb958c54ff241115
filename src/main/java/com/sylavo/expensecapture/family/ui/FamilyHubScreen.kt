/*
 * Shows the family hub. While signed out it shows a sign-in form. Once signed in it shows the
 * user's families, the chosen family's module links and members, and forms to create or join a
 * family. Auth state and memberships are observed as flows, so signing in, creating or joining
 * updates the list by itself. The selected family id is local state, the shown family is resolved
 * from it on each composition, and that family's members are observed separately. A dialog edits a
 * member's role and permissions and saves them through the repository.
 */
package com.sylavo.expensecapture.family.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.family.data.*
import com.sylavo.expensecapture.family.model.*
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/** The family hub: sign in, create or join a family, its members and roles, and the family's modules. */
@Composable
fun FamilyHubScreen(
    onBack: () -> Unit, onInvite: (String) -> Unit, onTasks: (String) -> Unit, onExpenses: (String) -> Unit,
    onDocuments: (String) -> Unit, onSos: (String) -> Unit, onCalendar: (String) -> Unit, onActivity: (String) -> Unit,
) {
    // Repositories are remembered so that recomposition does not create new ones.
    val auth = remember { FamilyAuthRepository() }
    val repo = remember { FamilyRepository() }
    val scope = rememberCoroutineScope()
    // Starts from the current user, so a signed-in user does not see the sign-in form before the
    // first auth event.
    val user by remember { auth.observeAuthState() }.collectAsState(auth.currentUser)
    val uid = user?.uid
    // Keyed on uid, so a new user gets a new subscription; when signed out the list is empty.
    val memberships by remember(uid) { uid?.let(repo::observeMemberships) ?: flowOf(emptyList()) }.collectAsState(emptyList())
    var selectedId by remember { mutableStateOf<String?>(null) }
    // Falls back to the first membership when nothing is picked or no membership matches the
    // picked id.
    val family = memberships.find { it.familyId == selectedId } ?: memberships.firstOrNull()
    // Keyed on the family id, so switching families subscribes to that family's members.
    val members by remember(family?.familyId) { family?.let { repo.observeMembers(it.familyId) } ?: flowOf(emptyList()) }
        .collectAsState(emptyList())
    var managing by remember { mutableStateOf<FamilyMember?>(null) }
    val modules = listOf("Invite" to onInvite, "Tasks" to onTasks, "Expenses" to onExpenses, "Documents" to onDocuments,
        "SOS" to onSos, "Calendar" to onCalendar, "Activity" to onActivity)

    FamilyScaffold("Family", onBack, actions = { if (user != null) TextButton({ auth.signOut() }) { Text("Sign out") } }) {
        // While signed out only the sign-in form is listed, and the early return skips every later
        // item.
        if (uid == null) {
            item { SignInForm(auth) }
            return@FamilyScaffold
        }
        item { Text("Signed in as ${user?.email}", Modifier.padding(16.dp)) }
        // Each membership row shows its role and a radio button, and picking one only changes
        // selectedId.
        items(memberships, key = { it.familyId }) { m ->
            ListItem(
                headlineContent = { Text(m.familyName) }, supportingContent = { Text(m.role.displayName) },
                leadingContent = { RadioButton(m.familyId == family?.familyId, { selectedId = m.familyId }) },
            )
        }
        if (family != null) {
            items(modules) { (label, open) ->
                ListItem(headlineContent = { Text(label) }, modifier = Modifier.clickable { open(family.familyId) })
            }
            item { Text("Members", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(16.dp)) }
            // Members with the manageMembers permission edit others' roles; the owner's role stays.
            val canManage = family.permissions.manageMembers
            items(members, key = { it.userId }) { m ->
                ListItem(
                    headlineContent = { Text(m.displayName) }, supportingContent = { Text(m.role.displayName) },
                    modifier = Modifier.clickable(canManage && m.role != FamilyRole.OWNER) { managing = m },
                )
            }
        }
        item {
            // The display name is the part of the email before '@', so x@y gives x, and an empty
            // email gives an empty name. A family that is created or joined becomes the selection.
            FamilyForm(repo, uid, user?.email.orEmpty().substringBefore('@')) { selectedId = it }
        }
    }
    // Save starts the write and closes the dialog at once, without waiting for the result.
    managing?.let { m ->
        ManageMemberDialog(m, { managing = null }) { scope.launch { repo.updateMember(it) }; managing = null }
    }
}

@Composable
private fun SignInForm(auth: FamilyAuthRepository) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Sign in to share with your family")
        OutlinedTextField(email, { email = it }, label = { Text("Email") }, singleLine = true)
        OutlinedTextField(password, { password = it }, label = { Text("Password") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation())
        error?.let { ErrorMessageItem(it) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The returned message shows under the fields, and a successful sign-in switches the
            // screen through the auth state flow.
            Button({ scope.launch { error = auth.signIn(email, password).errorMessage } }) { Text("Sign in") }
            TextButton({ scope.launch { error = auth.signUp(email, password).errorMessage } }) { Text("Create account") }
        }
    }
}

@Composable
private fun FamilyForm(repo: FamilyRepository, uid: String, name: String, onFamily: (String) -> Unit) {
    var familyName by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Success clears the old error and selects the returned family, and failure shows the message.
    fun handle(r: FamilyResult<String>) = when (r) {
        is FamilyResult.Success -> { error = null; onFamily(r.value) }
        is FamilyResult.Failure -> error = r.message
    }
    Column(Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(familyName, { familyName = it }, Modifier.weight(1f), label = { Text("Family name") }, singleLine = true)
            // Create is enabled only for a non-blank name and sends it trimmed.
            TextButton({ scope.launch { handle(repo.createFamily(familyName.trim(), uid, name)) } }, enabled = familyName.isNotBlank()) { Text("Create") }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(code, { code = it }, Modifier.weight(1f), label = { Text("Invite code") }, singleLine = true)
            // The code goes as typed, because joinFamily trims and uppercases it.
            TextButton({ scope.launch { handle(repo.joinFamily(code, uid, name)) } }, enabled = code.isNotBlank()) { Text("Join") }
        }
        error?.let { ErrorMessageItem(it) }
    }
}

/** A member's role (ManageMemberRoleMenu) and the four permission toggles; Save hands the changed member back. */
@Composable
private fun ManageMemberDialog(member: FamilyMember, onDismiss: () -> Unit, onSave: (FamilyMember) -> Unit) {
    // Keyed on the member, so opening the dialog for another member starts from that member's
    // saved role and permissions.
    val role = remember(member) { mutableStateOf(member.role) }
    val roleExpanded = remember(member) { mutableStateOf(false) }
    val permissions = remember(member) { mutableStateOf(member.permissions) }
    val p = permissions.value
    AlertDialog(
        onDismissRequest = onDismiss, title = { Text(member.displayName) },
        text = {
            Column {
                Box {
                    TextButton({ roleExpanded.value = true }) { Text("Role: ${role.value.displayName}") }
                    // The menu content gets both states; roleExpanded opens the menu from the
                    // button and closes it on dismiss.
                    DropdownMenu(roleExpanded.value, { roleExpanded.value = false }) { with(ManageMemberRoleMenu(role, roleExpanded)) { Content() } }
                }
                // Each switch shows the current flag and gets a toggle object built on the
                // permissions state, which writes the change back there.
                listOf<Triple<String, Boolean, (Boolean) -> Unit>>(
                    Triple("View", p.read, ReadPermissionToggle(permissions)),
                    Triple("Add and edit", p.write, WritePermissionToggle(permissions)),
                    Triple("Approve", p.approve, ApprovePermissionToggle(permissions)),
                    Triple("Manage members", p.manageMembers, ManageMembersPermissionToggle(permissions)),
                ).forEach { (label, on, toggle) ->
                    Row(verticalAlignment = Alignment.CenterVertically) { Text(label, Modifier.weight(1f)); Switch(on, toggle) }
                }
            }
        },
        confirmButton = { TextButton({ onSave(member.copy(role = role.value, permissions = permissions.value)) }) { Text("Save") } },
        dismissButton = { TextButton(onDismiss) { Text("Cancel") } },
    )
}

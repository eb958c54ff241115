/*
 * Provides the building blocks the family screens reuse. These are a scaffold with a back button
 * and an optional add button around a lazy list, a multi-field add dialog, member chips, and
 * member and user lookups. There are also invite helpers that copy a code, build the join link and
 * open WhatsApp. Role choices and permission edits go through small function objects and accessors
 * that write straight into the MutableState they are given.
 */
package com.sylavo.expensecapture.family.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.family.data.*
import com.sylavo.expensecapture.family.model.*
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope

// Pieces the family screens share, and those that the invite list and the member dialog call.

@Composable
internal fun FamilyScaffold(
    title: String, onBack: () -> Unit, onAdd: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {}, content: LazyListScope.() -> Unit,
) = Scaffold(
    topBar = {
        TopAppBar(title = { Text(title) }, actions = actions, navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
        })
    },
    floatingActionButton = { if (onAdd != null) FloatingActionButton(onClick = onAdd) { Icon(Icons.Filled.Add, "Add") } },
) { padding -> LazyColumn(Modifier.padding(padding).fillMaxSize(), content = content) }

/** A dialog with one text field per label; Add is enabled once the first is filled. */
@Composable
internal fun FamilyAddDialog(
    title: String, labels: List<String>, onDismiss: () -> Unit,
    extra: @Composable () -> Unit = {}, onAdd: (List<String>) -> Unit,
) {
    // One state per label is created once, so later label changes do not rebuild it; labels must
    // not be empty, because Add reads values[0].
    val values = remember { labels.map { mutableStateOf("") } }
    AlertDialog(
        onDismissRequest = onDismiss, title = { Text(title) },
        text = {
            Column {
                // zip pairs each label with its own state, in order.
                labels.zip(values).forEach { (label, v) -> OutlinedTextField(v.value, { v.value = it }, label = { Text(label) }, singleLine = true) }
                extra()
            }
        },
        confirmButton = { TextButton({ onAdd(values.map { it.value.trim() }) }, enabled = values[0].value.isNotBlank()) { Text("Add") } },
        dismissButton = { TextButton(onDismiss) { Text("Cancel") } },
    )
}

/** Chips for picking one member (tapping the picked one clears it). */
@Composable
internal fun MemberPicker(label: String, members: List<FamilyMember>, selected: MutableState<String?>) = Column {
    Text(label, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(top = 8.dp))
    Row(Modifier.horizontalScroll(rememberScrollState())) {
        // Tapping the picked chip sets null through takeIf, and tapping another chip picks that
        // user.
        members.forEach { m ->
            FilterChip(selected.value == m.userId, { selected.value = m.userId.takeIf { it != selected.value } }, { Text(m.displayName) },
                Modifier.padding(end = 4.dp))
        }
    }
}

/**
 * Each family id gets its own repository and flow, and the list is empty until the first snapshot.
 */
@Composable
internal fun rememberMembers(familyId: String): State<List<FamilyMember>> =
    remember(familyId) { FamilyRepository().observeMembers(familyId) }.collectAsState(emptyList())

/**
 * Creates a repository on each call and gives an empty string when signed out.
 */
internal fun currentUid() = FamilyAuthRepository().currentUser?.uid.orEmpty()

/**
 * Gives an empty string for a uid that is not in the list.
 */
internal fun List<FamilyMember>.nameOf(uid: String) = find { it.userId == uid }?.displayName.orEmpty()

@Composable
internal fun FamilyInviteHeaderItem(
    roleExpandedState: MutableState<Boolean>, proposedRoleState: MutableState<FamilyRole>, pickContact: () -> Unit,
    phoneState: MutableState<String>, authRepository: FamilyAuthRepository, coroutineScope: CoroutineScope,
    errorState: MutableState<String?>, familyRepository: FamilyRepository, familyId: String, context: Context,
    latestInvitationState: MutableState<Invitation?>, familyName: String,
) = Column {
    // Forwards every argument in the same order; this wrapper only adds the Column.
    FamilyInviteColumnContent(roleExpandedState, proposedRoleState, pickContact, phoneState, authRepository, coroutineScope,
        errorState, familyRepository, familyId, context, latestInvitationState, familyName)
}

@Composable
internal fun ErrorMessageItem(message: String) =
    Text(message, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))

internal class CopyInviteCodeAction(private val clipboard: ClipboardManager, private val invitation: Invitation) : () -> Unit {
    // Copies just the code, not a message or a link.
    override fun invoke() = clipboard.setText(AnnotatedString(invitation.inviteCode))
}

@Composable
internal fun CopyInviteCodeIcon() = Icon(Icons.Filled.ContentCopy, "Copy invite code")

/** The link an invite carries: the family and the code to join it with. */
object MicroAppDeepLink {
    private const val BASE = "https://expensecapture.sylavo.com/family/join"
    // Both values are form-encoded as UTF-8, so a space becomes + and & becomes %26, and neither
    // can break the query.
    fun build(familyId: String, code: String) = "$BASE?family=${enc(familyId)}&code=${enc(code)}"
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
}

/** Opens a WhatsApp chat with the number (digits with country code) and the message typed in. */
fun sendInviteWhatsApp(context: Context, phoneNumberDigits: String, message: String) =
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$phoneNumberDigits?text=${Uri.encode(message)}")))

@Composable
internal fun RoleMenuItemText(role: FamilyRole) = Text(role.displayName)

internal class RoleSelectAction(
    private val option: FamilyRole, private val role: MutableState<FamilyRole>, private val expanded: MutableState<Boolean>,
) : () -> Unit {
    // Choosing a role also closes its menu.
    override fun invoke() { role.value = option; expanded.value = false }
}

/**
 * Reads the value at call time, so a toggle sees the latest set.
 */
internal fun manageMemberDialogPermissions(permissions: MutableState<PermissionSet>) = permissions.value

internal fun setManageMemberDialogPermissions(permissions: MutableState<PermissionSet>, value: PermissionSet) {
    // Replacing the whole set recomposes the readers of this state, such as the dialog's switches.
    permissions.value = value
}

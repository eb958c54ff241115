/*
 * Renders a form for inviting someone to a family: pick a role from a dropdown, type or pick a
 * mobile number, then send. All editable state lives in MutableState holders owned by the caller,
 * so this composable only reads and writes them and the caller sees each change. Pressing send
 * creates an invitation for the signed-in user through the family repository, stores it in
 * latestInvitation, builds a message with a deep link and opens WhatsApp toward the invitee. Any
 * failure along that path is written to error as its message.
 */
package com.sylavo.expensecapture.family.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.family.data.FamilyAuthRepository
import com.sylavo.expensecapture.family.data.FamilyRepository
import com.sylavo.expensecapture.family.model.FamilyRole
import com.sylavo.expensecapture.family.model.Invitation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.FamilyInviteColumnContent(
    roleExpanded: MutableState<Boolean>,
    proposedRole: MutableState<FamilyRole>,
    pickContact: () -> Unit,
    phone: MutableState<String>,
    authRepository: FamilyAuthRepository,
    coroutineScope: CoroutineScope,
    error: MutableState<String?>,
    familyRepository: FamilyRepository,
    familyId: String,
    context: Context,
    latestInvitation: MutableState<Invitation?>,
    familyName: String,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("Role for this invite", style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))
        // The menu is anchored to this Row. roleExpanded opens it from the button and closes it on
        // dismissal or after a choice.
        Row {
            TextButton(onClick = { roleExpanded.value = true }) {
                Text(proposedRole.value.displayName)
            }
            DropdownMenu(expanded = roleExpanded.value, onDismissRequest = { roleExpanded.value = false }) {
                // One item per FamilyRole constant, in declaration order; picking one replaces
                // proposedRole and closes the menu.
                FamilyRole.entries.forEach { role ->
                    DropdownMenuItem(
                        text = { Text(role.displayName) },
                        onClick = {
                            proposedRole.value = role
                            roleExpanded.value = false
                        },
                    )
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The "+91" prefix is only displayed: phone holds just what the user typed, and that
            // raw text goes to inviteMember unchanged. weight(1f) gives the field all the row
            // width the icon doesn't take.
            OutlinedTextField(
                value = phone.value,
                onValueChange = { phone.value = it },
                label = { Text("Mobile number") },
                prefix = { Text("+91") },
                modifier = Modifier.weight(1f),
            )
            IconButton(onClick = pickContact) {
                Icon(Icons.Filled.Contacts, contentDescription = "Pick from contacts")
            }
        }
        Spacer(Modifier.height(12.dp))
        // With no signed-in user the click returns at once and leaves error untouched.
        Button(
            onClick = {
                val uid = authRepository.currentUser?.uid ?: return@Button
                coroutineScope.launch {
                    // Create the invitation, then hand it off to WhatsApp for delivery
                    runCatching {
                        // If this throws, nothing below runs, so latestInvitation keeps its
                        // previous value and only error changes.
                        val inv = familyRepository.inviteMember(
                            familyId = familyId,
                            invitedBy = uid,
                            rawPhoneNumber = phone.value,
                            role = proposedRole.value,
                        )
                        // The invitation is recorded and error cleared before messaging. If
                        // building the link or opening WhatsApp fails afterwards, the new
                        // invitation stays set while error shows that later failure.
                        latestInvitation.value = inv
                        error.value = null

                        val url = MicroAppDeepLink.build(familyId, inv.inviteCode)
                        // Uses the enum constant's name rather than displayName. A constant named
                        // MEMBER becomes "member" and then "Member" once its first character is
                        // uppercased.
                        val roleName = inv.proposedRole.name
                        val inviteType = roleName.lowercase().replaceFirstChar { ch -> ch.uppercase() }
                        // Blank lines separate the greeting, the invite line and the URL. trim
                        // strips whitespace at either end of the whole message.
                        val msg = buildString {
                            appendLine("\uD83C\uDF89 You're invited!")
                            appendLine()
                            appendLine("$inviteType invite for $familyName")
                            appendLine()
                            appendLine(url)
                            append("Open this link in our app.")
                        }.trim()
                        // The recipient number comes from the stored invitation's
                        // recipientPhoneDigits, not from the text the user typed.
                        sendInviteWhatsApp(
                            context = context,
                            phoneNumberDigits = inv.recipientPhoneDigits,
                            message = msg,
                        )
                    }.onFailure { error.value = it.message }
                }
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Send invite")
        }
    }
}

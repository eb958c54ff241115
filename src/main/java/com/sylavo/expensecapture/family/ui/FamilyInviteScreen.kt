/*
 * Holds the invite screen's state (phone number, role choice, open menu, error and last
 * invitation) and remembers it so it survives recomposition. It passes that state, with the
 * repositories, context and clipboard, to the list content.
 */
package com.sylavo.expensecapture.family.ui

import androidx.compose.runtime.*
import androidx.compose.ui.platform.*
import com.sylavo.expensecapture.family.data.*
import com.sylavo.expensecapture.family.model.*
import com.sylavo.expensecapture.util.rememberContactPhonePicker

/** Invite a member by phone: role, number (or a contact), then the code is shown and sent over WhatsApp. */
@Composable
fun FamilyInviteScreen(familyId: String, onBack: () -> Unit) {
    val phone = remember { mutableStateOf("") }
    // A picked contact's number replaces the typed one, and the contact's name is ignored.
    val pickContact = rememberContactPhonePicker { _, number -> phone.value = number }
    // The family name comes from the first member record and stays empty until the members load.
    val familyName = rememberMembers(familyId).value.firstOrNull()?.familyName.orEmpty()
    FamilyScaffold("Invite to family", onBack, content = FamilyInviteLazyListContent(
        remember { mutableStateOf(false) }, remember { mutableStateOf(FamilyRole.MEMBER) }, pickContact, phone,
        remember { FamilyAuthRepository() }, rememberCoroutineScope(), remember { mutableStateOf<String?>(null) },
        remember { FamilyRepository() }, familyId, LocalContext.current, remember { mutableStateOf<Invitation?>(null) },
        familyName, LocalClipboardManager.current,
    ))
}

package com.sylavo.expensecapture.family.ui.modules

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.platform.LocalContext
import com.sylavo.expensecapture.family.data.EmergencyContactRepository
import com.sylavo.expensecapture.family.ui.*
import kotlinx.coroutines.launch

/** The family's emergency contacts: call, delete, add. */
@Composable
fun FamilySosScreen(familyId: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val repo = remember(familyId) { EmergencyContactRepository(familyId = familyId) }
    val contacts by remember(repo) { repo.observeAll() }.collectAsState(emptyList())
    val members = rememberMembers(familyId)
    val uid = remember { currentUid() }
    val scope = rememberCoroutineScope()
    var adding by remember { mutableStateOf(false) }
    FamilyScaffold("Emergency contacts", onBack, onAdd = { adding = true }) {
        items(contacts, key = { it.id }) { c ->
            ListItem(
                headlineContent = { Text(c.name) }, supportingContent = { Text(listOf(c.relationship, c.phone).filter(String::isNotEmpty).joinToString(" · ")) },
                trailingContent = {
                    Row {
                        IconButton({ context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${c.phone}"))) }) { Icon(Icons.Filled.Call, "Call") }
                        IconButton({ scope.launch { repo.delete(c.id) } }) { Icon(Icons.Filled.Delete, "Delete") }
                    }
                },
            )
        }
    }
    if (adding) {
        FamilyAddDialog("New emergency contact", listOf("Name", "Phone", "Relationship"), { adding = false }) { (name, phone, relationship) ->
            adding = false
            scope.launch { addEmergencyContact(repo, familyId, name, phone, relationship, uid, members.value.nameOf(uid)) }
        }
    }
}

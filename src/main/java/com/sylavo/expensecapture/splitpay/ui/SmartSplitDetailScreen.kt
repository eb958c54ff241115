/*
 * Shows one split: its header, a live list of participant shares with their actions, and a delete
 * option for the payer behind a confirmation dialog. The split is read once per id, while
 * participants come from a Flow, so share statuses update in place but the header does not.
 * SmartSplitItemsBuilder fills the list. Delete goes through DeleteSplitAction, which gets the
 * current participants and the flags for progress, error and the dialog.
 */
package com.sylavo.expensecapture.splitpay.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.sylavo.expensecapture.family.data.FamilyAuthRepository
import com.sylavo.expensecapture.splitpay.data.SplitPayRepository
import com.sylavo.expensecapture.splitpay.model.SmartSplit
import com.sylavo.expensecapture.ui.splitexpenses.SplitScaffold

/** "smart_split_detail/{id}": the split, each share with pay / mark-paid / share-link, and delete for the payer. */
@Composable
fun SmartSplitDetailScreen(splitId: String, onBack: () -> Unit) {
    val repository = remember { SplitPayRepository() }
    // Blank when nobody is signed in.
    val uid = signedInUser(remember { FamilyAuthRepository() })?.uid.orEmpty()
    // Null until the read finishes, and also when the document does not exist.
    val split = produceState<SmartSplit?>(null, splitId) { value = repository.getSplitOnce(splitId) }.value
    // remember(splitId) keeps one Flow per id, so recomposing does not start a new collection.
    val participants = remember(splitId) { repository.observeParticipants(splitId) }.collectAsState(emptyList())
    val hasAttemptedUpi = remember { mutableStateOf(false) }
    // Sets the flag whenever the launched activity returns, whatever its result. There is one flag
    // for the whole screen, not one per share.
    val upiLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { hasAttemptedUpi.value = true }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val showDeleteConfirm = remember { mutableStateOf(false) }
    val isDeleting = remember { mutableStateOf(false) }
    val deleteError = remember { mutableStateOf<String?>(null) }
    // False until the split loads, so the delete icon does not appear before then.
    val isPayer = split != null && split.payerId == uid
    SplitScaffold(
        split?.description ?: "Smart split", onBack,
        actions = { if (isPayer) IconButton(onClick = { showDeleteConfirm.value = true }) { Icon(Icons.Filled.Delete, "Delete split") } },
    ) {
        // Until the split loads, only the title shows.
        if (split == null) return@SplitScaffold
        SmartSplitItemsBuilder(split, isPayer, participants, uid, hasAttemptedUpi, upiLauncher, scope, repository, splitId, context)(this)
        deleteError.value?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
    }
    // The Delete button is disabled while isDeleting is true. Dismissing and Cancel both close the
    // dialog through the same action.
    if (showDeleteConfirm.value) AlertDialog(
        onDismissRequest = DismissDeleteConfirmAction(showDeleteConfirm),
        confirmButton = {
            TextButton(
                onClick = DeleteSplitAction(split, scope, isDeleting, deleteError, repository, onBack, participants, showDeleteConfirm),
                enabled = !isDeleting.value,
            ) { Text("Delete") }
        },
        dismissButton = { TextButton(onClick = DismissDeleteConfirmAction(showDeleteConfirm)) { Text("Cancel") } },
        title = { Text("Delete this split?") },
        text = { Text("Everyone's share in it is removed too.") },
    )
}

/*
 * Lists incoming messages that were kept for review and lets the user either turn one into a
 * transaction through a manual entry dialog or dismiss it. The composable builds a view model once
 * and renders its unresolved list, while separately watching the category table so the dialog has
 * choices. Pressing Convert stores the message in local state, which opens the dialog prefilled
 * with that message's timestamp. Saving or cancelling clears that state and closes the dialog.
 */
package com.sylavo.expensecapture.ui.review

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.CategoryEntity
import com.sylavo.expensecapture.data.db.entity.UnparsedMessageEntity
import com.sylavo.expensecapture.data.repository.TransactionRepository
import com.sylavo.expensecapture.ui.ledger.ManualEntryDialog

@Composable
fun UnparsedReviewScreen(app: App, onBack: () -> Unit) {
    // With no keys, remember builds this view model and its repository once and reuses them across
    // recompositions, but a new pair is built whenever the screen re-enters composition.
    val vm: UnparsedReviewViewModel = remember {
        UnparsedReviewViewModel(
            app.database.unparsedMessageDao(),
            TransactionRepository(
                app.database.transactionDao(),
                app.database.categoryDao(),
                app.database.merchantRuleDao(),
                app.database.correctionDao()
            )
        )
    }
    // Each emission from the unresolved flow recomposes the screen, and an empty list switches the
    // content to the placeholder below.
    val unresolved by vm.unresolved.collectAsState()
    var categories by remember { mutableStateOf(emptyList<CategoryEntity>()) }
    // Keep the category list in sync with the database for the manual entry dialog.
    LaunchedEffect(Unit) {
        // The coroutine starts once when the screen enters composition and is cancelled when it
        // leaves. Until the first emission arrives, the dialog receives an empty category list.
        app.database.categoryDao().observeAll().collect { categories = it }
    }
    // When this is null no dialog is shown. Otherwise it holds the message being converted and
    // drives the dialog at the bottom of this function.
    var selected by remember { mutableStateOf<UnparsedMessageEntity?>(null) }

    Scaffold(topBar = { TopAppBar(title = {}, navigationIcon = {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
    }) }) { padding ->
        if (unresolved.isEmpty()) {
            // The placeholder is built only when the unresolved list is empty, and it applies the
            // scaffold padding before its own 24dp.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(24.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "Nothing needs review right now. Messages the parser can't confidently read from will show up here instead of silently disappearing.",
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
            ) {
                // Keying by id keeps each row's identity stable when another row is removed. Lazy
                // lists reject duplicate keys, so ids must be unique within the list.
                items(unresolved, key = { it.id }) { msg ->
                    ListItem(
                        headlineContent = {
                            Text(msg.reason, style = MaterialTheme.typography.bodyMedium)
                        },
                        supportingContent = {
                            Column {
                                // Long message bodies are cut to three lines with an ellipsis.
                                Text(
                                    msg.body,
                                    maxLines = 3,
                                    overflow = TextOverflow.Ellipsis,
                                    style = MaterialTheme.typography.bodySmall
                                )
                                Text(
                                    msg.sender,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        },
                        trailingContent = {
                            Column(
                                horizontalAlignment = Alignment.End,
                                verticalArrangement = Arrangement.spacedBy(0.dp)
                            ) {
                                // Pressing Convert only opens the dialog. Nothing is written until
                                // the dialog's save runs.
                                TextButton(onClick = { selected = msg }) { Text("Convert") }
                                // The row stays on screen until the unresolved flow emits a list
                                // that no longer contains it.
                                TextButton(onClick = { vm.dismiss(msg.id) }) { Text("Dismiss") }
                            }
                        }
                    )
                    HorizontalDivider()
                }
            }
        }
    }

    // The dialog is drawn outside the scaffold so it sits over the list. On save, the conversion
    // request is issued first and the selection is then cleared right away, without waiting for a
    // result.
    selected?.let { msg ->
        ManualEntryDialog(
            categories = categories,
            initialEpochMillis = msg.timestampMillis,
            onSave = { amount, merchant, direction, categoryId, date ->
                vm.convertToTransaction(msg, amount, merchant, direction, categoryId, date)
                selected = null
            },
            onDismiss = { selected = null }
        )
    }
}

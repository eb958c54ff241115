/*
 * Holds building blocks that the productivity screens compose: a list scaffold, list rows, an
 * input dialog and explore tiles. It also has formatTime, which renders epoch millis in the
 * device's default time zone, by default as day and short month. Apart from the dialog's field
 * values, they keep no state. Every action arrives as a callback, so saving, deleting and closing
 * dialogs happen in the calling screen, as NotesScreen does by clearing its adding flag.
 */
package com.sylavo.expensecapture.ui.productivity

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.ui.common.IconBadge
import com.sylavo.expensecapture.ui.common.cardSurfaceColor
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

// Shared plain building blocks of the productivity screens.

internal fun formatTime(millis: Long, pattern: String = "d MMM"): String =
    DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()))

/** Scaffold with a back arrow, an optional add button and a LazyColumn body. */
@Composable
internal fun ListScreen(title: String, onBack: () -> Unit, onAdd: (() -> Unit)?, content: LazyListScope.() -> Unit) {
    // The add button is present only when onAdd is non-null. The content lambda runs in the
    // LazyColumn's scope, so callers add items directly.
    Scaffold(
        topBar = { TopAppBar(title = { Text(title) }, navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } }) },
        floatingActionButton = { if (onAdd != null) FloatingActionButton(onAdd) { Icon(Icons.Filled.Add, "Add") } },
    ) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}

/** A list row: optional checkbox, text, supporting text and a delete button. */
@Composable
internal fun CheckRow(text: String, supporting: String?, checked: Boolean?, onToggle: () -> Unit, onDelete: () -> Unit, onClick: (() -> Unit)? = null) {
    // A null supporting or checked value passes a null slot to ListItem, so that part is not
    // drawn. The delete button is always present, and the row is clickable only when onClick is
    // given.
    ListItem(
        headlineContent = { Text(text) },
        supportingContent = supporting?.let { { Text(it) } },
        leadingContent = checked?.let { { Checkbox(it, { onToggle() }) } },
        trailingContent = { IconButton(onDelete) { Icon(Icons.Filled.Delete, "Delete") } },
        modifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier,
    )
}

/** An AlertDialog with one text field per label; [onConfirm] gets the values in label order. */
@Composable
internal fun InputDialog(
    title: String,
    labels: List<String>,
    onDismiss: () -> Unit,
    onConfirm: (List<String>) -> Unit,
    initial: List<String> = labels.map { "" },
    extra: @Composable () -> Unit = {},
) {
    // Remembered without a key, so the values come from initial on first composition only. Later
    // changes to initial or labels are ignored while the dialog stays shown. initial must have at
    // least as many entries as labels, since each field reads values[i].
    val values = remember { initial.toMutableStateList() }
    // Save passes a copy of the current values, untrimmed, and does not dismiss the dialog, so the
    // caller decides when to close it. Cancel and an outside tap both call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Column { labels.forEachIndexed { i, label -> OutlinedTextField(values[i], { values[i] = it }, label = { Text(label) }) }; extra() } },
        confirmButton = { TextButton({ onConfirm(values.toList()) }) { Text("Save") } },
        dismissButton = { TextButton(onDismiss) { Text("Cancel") } },
    )
}

/** A tile of the explore grid: an icon badge over a label. */
@Composable
internal fun ExploreTile(icon: ImageVector, tint: Color, container: Color, label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The caller's modifier is applied first, and the click handler is added after it.
    Card(modifier.clickable(onClick = onClick), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = cardSurfaceColor())) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            IconBadge(icon, tint, container)
            Text(label, style = MaterialTheme.typography.labelLarge)
        }
    }
}

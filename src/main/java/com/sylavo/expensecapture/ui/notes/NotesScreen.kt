/*
 * Lists one kind of note and lets the user add or delete entries, with tick boxes only for the
 * shopping kind. Rows come from a flow observed per kind. Toggles, deletes and inserts run as
 * coroutines on the screen's scope. The add dialog is shown while the adding flag is set.
 */
package com.sylavo.expensecapture.ui.notes

import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.NoteEntity
import com.sylavo.expensecapture.ui.productivity.CheckRow
import com.sylavo.expensecapture.ui.productivity.InputDialog
import com.sylavo.expensecapture.ui.productivity.ListScreen
import com.sylavo.expensecapture.ui.productivity.formatTime
import kotlinx.coroutines.launch

/** Notes ("NOTE"), journal ("JOURNAL") and shopping list ("SHOPPING", with ticks): add, delete. */
@Composable
fun NotesScreen(app: App, kind: String, title: String, onNavigateBack: () -> Unit) {
    val dao = app.database.noteDao()
    // Keyed on kind, so a different kind starts a new observation instead of keeping the old list.
    val notes by remember(kind) { dao.observeKind(kind) }.collectAsState(emptyList())
    val scope = rememberCoroutineScope()
    var adding by remember { mutableStateOf(false) }
    ListScreen(title, onNavigateBack, { adding = true }) {
        // Rows are keyed by id. checked is null for any kind but SHOPPING, which leaves CheckRow
        // without a checkbox.
        items(notes, key = { it.id }) { n ->
            CheckRow(n.text, formatTime(n.createdAt), n.done.takeIf { kind == "SHOPPING" },
                { scope.launch { dao.update(n.copy(done = !n.done)) } }, { scope.launch { dao.delete(n) } })
        }
    }
    // Blank input inserts nothing and other text is trimmed before saving. The dialog closes in
    // both cases, since InputDialog does not close itself.
    if (adding) InputDialog("Add to $title", listOf(if (kind == "SHOPPING") "Item" else "Text"), { adding = false }, { (text) ->
        if (text.isNotBlank()) scope.launch { dao.insert(NoteEntity(kind = kind, text = text.trim())) }
        adding = false
    })
}

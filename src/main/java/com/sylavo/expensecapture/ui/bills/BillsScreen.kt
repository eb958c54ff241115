/*
 * Lists monthly bills with live updates and lets the user add a bill, mark one paid or delete it.
 * "Paid" is not a stored flag: a bill counts as paid when its last payment time falls at or after
 * the start of the current month, so every bill reads as unpaid again when a new month begins.
 * Marking a bill paid also passes its linked, unfinished tasks through toggled. The add dialog
 * parses its fields on each recomposition and enables Save only for valid input.
 */
package com.sylavo.expensecapture.ui.bills

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.BillEntity
import com.sylavo.expensecapture.ui.tasks.toggled
import com.sylavo.expensecapture.util.startMillis
import kotlinx.coroutines.launch
import java.time.LocalDate

/** Monthly bills with amount and due day: add, mark paid (this month), delete. */
@Composable
fun BillsScreen(app: App, onBack: () -> Unit) {
    val dao = app.database.billDao()
    val tasks = app.database.taskDao()
    val bills by dao.observeAll().collectAsState(emptyList())
    val scope = rememberCoroutineScope()
    var adding by remember { mutableStateOf(false) }
    // Recomputed on every composition, so a screen left open across midnight on the 1st uses the
    // new month.
    val monthStart = LocalDate.now().withDayOfMonth(1).startMillis()
    Scaffold(topBar = {
        TopAppBar(title = { Text("Bills") },
            navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
            actions = { IconButton({ adding = true }) { Icon(Icons.Default.Add, "Add bill") } })
    }) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            if (bills.isEmpty()) item { ListItem(headlineContent = { Text("No bills yet") }) }
            items(bills, key = { it.id }) { bill ->
                val paid = (bill.lastPaidAt ?: 0L) >= monthStart
                ListItem(
                    headlineContent = { Text(bill.name) },
                    supportingContent = { Text("₹%.2f · due day %d%s".format(bill.amount, bill.dueDay, if (paid) " · paid" else "")) },
                    trailingContent = {
                        Row {
                            if (!paid) TextButton({ scope.launch {
                                // Stamps the current time, which makes paid true on the next
                                // emission and hides this button.
                                dao.update(bill.copy(lastPaidAt = System.currentTimeMillis()))
                                // Loads all tasks and filters in memory; only tasks linked to this
                                // bill that are not done are passed through toggled and saved.
                                tasks.getAll().filter { it.billId == bill.id && !it.done }.forEach { tasks.update(it.toggled()) }
                            } }) { Text("Mark paid") }
                            IconButton({ scope.launch { dao.delete(bill) } }) { Icon(Icons.Default.Delete, "Delete") }
                        }
                    })
            }
        }
    }
    // The remembered fields live inside this branch, so closing the dialog drops them and the next
    // open starts blank.
    if (adding) {
        var name by remember { mutableStateOf("") }
        var amount by remember { mutableStateOf("") }
        var day by remember { mutableStateOf("") }
        val amountValue = amount.toDoubleOrNull()
        // Non-numeric text or a day outside 1..31 gives null, which keeps Save disabled.
        val dayValue = day.toIntOrNull()?.takeIf { it in 1..31 }
        AlertDialog(onDismissRequest = { adding = false }, title = { Text("Add bill") },
            text = {
                Column {
                    OutlinedTextField(name, { name = it }, label = { Text("Name") })
                    OutlinedTextField(amount, { amount = it }, label = { Text("Amount") })
                    OutlinedTextField(day, { day = it }, label = { Text("Due day (1-31)") })
                }
            },
            confirmButton = {
                TextButton({
                    // The !! rely on Save being enabled only when both values parsed; the name is
                    // stored trimmed.
                    scope.launch { dao.insert(BillEntity(name = name.trim(), amount = amountValue!!, dueDay = dayValue!!)) }
                    // Closes at once; the insert completes in the background and the list updates
                    // from the bill flow.
                    adding = false
                }, enabled = name.isNotBlank() && amountValue != null && dayValue != null) { Text("Save") }
            },
            dismissButton = { TextButton({ adding = false }) { Text("Cancel") } })
    }
}

/*
 * Lists the stored holdings live from the investment DAO, with a running total, and hosts the add
 * dialog. The sync button runs InvestmentSyncTracker.syncAll in the screen's coroutine scope and
 * stays disabled while the syncing flag is set. The rows update through the observed flow, not
 * from anything the sync returns. Adding and deleting write straight to the DAO from the same
 * scope.
 */
package com.sylavo.expensecapture.ui.investments

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.InvestmentEntity
import com.sylavo.expensecapture.data.db.entity.InvestmentType
import com.sylavo.expensecapture.finance.InvestmentSyncTracker
import com.sylavo.expensecapture.ui.common.rupees
import kotlinx.coroutines.launch

/** Holdings with their value; add, delete, and a sync that re-values the funds from the AMFI NAVs. */
@Composable
fun InvestmentsScreen(app: App, onBack: () -> Unit) {
    val dao = app.database.investmentDao()
    val holdings by dao.observeAll().collectAsState(emptyList())
    val scope = rememberCoroutineScope()
    var adding by remember { mutableStateOf(false) }
    var syncing by remember { mutableStateOf(false) }
    Scaffold(topBar = {
        TopAppBar(title = { Text("Investments") },
            navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
            actions = {
                IconButton({
                    syncing = true
                    scope.launch {
                        InvestmentSyncTracker.syncAll(app.database)
                        syncing = false
                    }
                }, enabled = !syncing) { Icon(Icons.Default.Refresh, "Sync NAV") }
                IconButton({ adding = true }) { Icon(Icons.Default.Add, "Add holding") }
            })
    }) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            // Sums currentValue over every holding, so an empty list shows the total formatted
            // from 0.0.
            item { ListItem(headlineContent = { Text("Total value") }, trailingContent = { Text(rupees(holdings.sumOf { it.currentValue })) }) }
            // Rows are keyed by id so they keep their identity as holdings come and go. The
            // supporting line joins only the parts present, for example "MUTUAL_FUND · 12.5 units"
            // when no scheme code is stored.
            items(holdings, key = { it.id }) { h ->
                ListItem(
                    headlineContent = { Text(h.name) },
                    supportingContent = { Text(listOfNotNull(h.type.name, h.units?.let { "$it units" }, h.schemeCode?.let { "scheme $it" }).joinToString(" · ")) },
                    trailingContent = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(rupees(h.currentValue))
                            // Deletes at once, with no confirmation step.
                            IconButton({ scope.launch { dao.delete(h) } }) { Icon(Icons.Default.Delete, "Delete") }
                        }
                    })
            }
        }
    }
    // The field states are remembered inside this branch, so they leave composition when the
    // dialog closes, and a reopened dialog starts blank.
    if (adding) {
        var name by remember { mutableStateOf("") }
        var type by remember { mutableStateOf(InvestmentType.MUTUAL_FUND) }
        var units by remember { mutableStateOf("") }
        var code by remember { mutableStateOf("") }
        var value by remember { mutableStateOf("") }
        val amount = value.toDoubleOrNull()
        AlertDialog(onDismissRequest = { adding = false }, title = { Text("Add holding") },
            text = {
                Column {
                    OutlinedTextField(name, { name = it }, label = { Text("Name") })
                    // Cycles through the InvestmentType entries in declared order, wrapping from
                    // the last back to the first.
                    TextButton({ type = InvestmentType.entries[(type.ordinal + 1) % InvestmentType.entries.size] }) { Text("Type: ${type.name}") }
                    OutlinedTextField(units, { units = it }, label = { Text("Units") })
                    OutlinedTextField(code, { code = it }, label = { Text("Scheme code") })
                    OutlinedTextField(value, { value = it }, label = { Text("Value") })
                }
            },
            confirmButton = {
                TextButton({
                    // Save is enabled only when the name is non-blank and Value parses as a
                    // number, which is what makes amount!! hold. Units that do not parse and a
                    // blank scheme code are stored as null. The entered value becomes both the
                    // invested amount and the current value.
                    scope.launch {
                        dao.insert(InvestmentEntity(name = name.trim(), type = type, units = units.toDoubleOrNull(),
                            schemeCode = code.trim().ifEmpty { null }, investedAmount = amount!!, currentValue = amount))
                    }
                    // Closes the dialog at once while the insert keeps running in the screen's
                    // scope.
                    adding = false
                }, enabled = name.isNotBlank() && amount != null) { Text("Save") }
            },
            dismissButton = { TextButton({ adding = false }) { Text("Cancel") } })
    }
}

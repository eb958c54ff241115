/*
 * Shows the list of local split expenses and the form that adds one, both built on SplitScaffold,
 * a scaffold whose body is a LazyColumn. The list screen collects the view model's rows flow and
 * opens an expense by its id. The add screen keeps the description, the total and a growable list
 * of ParticipantInput in remembered state, and hands them to SubmitSplitExpenseAction on Save.
 * Each screen creates its own SplitExpensesViewModel, so the two screens do not share an instance.
 */
package com.sylavo.expensecapture.ui.splitexpenses

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.ui.common.rupees

/** Scaffold with a back arrow and a LazyColumn body, shared by the split screens. */
@Composable
internal fun SplitScaffold(
    title: String,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
    fab: @Composable () -> Unit = {},
    content: LazyListScope.() -> Unit,
) = Scaffold(
    topBar = { TopAppBar(title = { Text(title) }, navigationIcon = { splitExpenseNavigation(onBack) }, actions = actions) },
    floatingActionButton = fab,
) { pad ->
    LazyColumn(Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp), content = content)
}

/**
 * Binds a text field straight to a MutableState string, so every keystroke writes the state and
 * the field redraws from it.
 */
@Composable
internal fun field(state: MutableState<String>, label: String, modifier: Modifier = Modifier.fillMaxWidth()) =
    OutlinedTextField(state.value, { state.value = it }, modifier, label = { Text(label) })

/** "split_expenses": local split expenses, newest first. */
@Composable
fun SplitExpensesScreen(app: App, onBack: () -> Unit, onAddNew: () -> Unit, onOpenExpense: (Long) -> Unit, onOpenSmartSplits: () -> Unit) {
    // remember keeps one instance across recompositions. It is constructed directly rather than
    // through a ViewModelProvider, so it is tied to this composition, not to the navigation entry.
    val viewModel = remember { SplitExpensesViewModel(app.database.splitExpenseDao(), app.database.splitParticipantDao()) }
    val rows by viewModel.rows.collectAsState()
    SplitScaffold(
        "Split expenses", onBack,
        actions = { TextButton(onClick = onOpenSmartSplits) { Text("Smart splits") } },
        fab = { FloatingActionButton(onClick = onAddNew) { Icon(Icons.Filled.Add, "Add split expense") } },
    ) {
        // An empty list shows a single line of text, and items then adds nothing.
        if (rows.isEmpty()) item { Text("No split expenses yet.") }
        // Keying by expense id keeps each row's state attached to its expense when rows are added
        // or removed.
        items(rows, key = { it.expense.id }) { row ->
            ListItem(
                headlineContent = { Text(row.expense.description) },
                supportingContent = { Text(row.participants.joinToString(" · ") { "${it.name} ${rupees(it.share)}" + if (it.settled) " ✓" else "" }) },
                trailingContent = { Text(rupees(row.expense.amount)) },
                modifier = Modifier.clickable { onOpenExpense(row.expense.id) },
            )
        }
    }
}

/** "split_expenses/add": description, total and each person's share. */
@Composable
fun AddSplitExpenseScreen(app: App, onBack: () -> Unit) {
    val viewModel = remember { SplitExpensesViewModel(app.database.splitExpenseDao(), app.database.splitParticipantDao()) }
    // The form starts with two blank participant rows, and AddParticipantAction appends more.
    val participants = remember { mutableStateListOf(ParticipantInput(), ParticipantInput()) }
    val description = remember { mutableStateOf("") }
    val amount = remember { mutableStateOf("") }
    SplitScaffold("New split expense", onBack, actions = {
        TextButton(onClick = SubmitSplitExpenseAction(participants, viewModel, onBack, amount, description)) { Text("Save") }
    }) {
        item { field(description, "Description") }
        item { field(amount, "Total amount") }
        ParticipantListContent(participants)(this)
    }
}

@Composable
fun ParticipantRow(participants: SnapshotStateList<ParticipantInput>, index: Int) {
    // The fields of ParticipantInput are snapshot state, so typing changes the element in place
    // instead of replacing it in the list.
    val p = participants[index]
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(p.name, { p.name = it }, Modifier.weight(1f), label = { Text("Name") })
        // Share stays raw text here. Weights 1 and 0.6 give the name about 62.5% (1/1.6) of the
        // width left after spacing.
        OutlinedTextField(p.share, { p.share = it }, Modifier.weight(0.6f), label = { Text("Share") })
    }
}

/**
 * Because the list is a SnapshotStateList, appending a blank input makes the form recompose with
 * one more row.
 */
class AddParticipantAction(private val participants: SnapshotStateList<ParticipantInput>) : () -> Unit {
    override fun invoke() { participants.add(ParticipantInput()) }
}

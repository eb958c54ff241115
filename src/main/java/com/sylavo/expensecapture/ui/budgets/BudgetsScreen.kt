/*
 * Shows one row per budget with this month's spend against its monthly limit, and lets the user
 * remove a budget or set one. Spend figures come from FinanceInsightsRepository and are looked up
 * by category id. produceState recomputes them only when the budget list changes. Saving a budget
 * for a category that already has one reuses that budget's id.
 */
package com.sylavo.expensecapture.ui.budgets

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
import com.sylavo.expensecapture.data.db.entity.BudgetEntity
import com.sylavo.expensecapture.finance.BudgetStatus
import com.sylavo.expensecapture.finance.FinanceInsightsRepository
import com.sylavo.expensecapture.ui.common.CategoryPicker
import kotlinx.coroutines.launch

/** A monthly limit per category against this month's spend; set (one per category) or remove. */
@Composable
fun BudgetsScreen(app: App, onBack: () -> Unit) {
    val db = app.database
    val budgets by db.budgetDao().observeAll().collectAsState(emptyList())
    val categories by db.categoryDao().observeAll().collectAsState(emptyList())
    val scope = rememberCoroutineScope()
    var adding by remember { mutableStateOf(false) }
    // Restarts only when the budgets list emits; until the first result the map is empty and every
    // row shows 0 spent.
    val statuses by produceState(emptyMap<Long, BudgetStatus>(), budgets) {
        // associateBy keeps the last status for any repeated category id.
        value = FinanceInsightsRepository(db).budgetStatuses().associateBy { it.categoryId }
    }
    Scaffold(topBar = {
        TopAppBar(title = { Text("Budgets") },
            navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
            actions = { IconButton({ adding = true }) { Icon(Icons.Default.Add, "Set budget") } })
    }) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            if (budgets.isEmpty()) item { ListItem(headlineContent = { Text("No budgets yet") }) }
            items(budgets, key = { it.id }) { budget ->
                val status = statuses[budget.categoryId]
                // A budget with no status counts as 0.0 spent.
                val used = status?.spent ?: 0.0
                ListItem(
                    headlineContent = { Text(categories.firstOrNull { it.id == budget.categoryId }?.name ?: "Category") },
                    supportingContent = { Text("₹%.2f of ₹%.2f".format(used, budget.monthlyLimit) + if (status?.isOver == true) " · Over budget" else "") },
                    trailingContent = { IconButton({ scope.launch { db.budgetDao().delete(budget) } }) { Icon(Icons.Default.Delete, "Remove") } })
            }
        }
    }
    if (adding) {
        // Remembered inside the branch, so each opening of the dialog starts with no category and
        // an empty limit.
        var categoryId by remember { mutableStateOf<Long?>(null) }
        var limit by remember { mutableStateOf("") }
        // Non-numeric, zero or negative input gives null and keeps Save disabled.
        val limitValue = limit.toDoubleOrNull()?.takeIf { it > 0 }
        AlertDialog(onDismissRequest = { adding = false }, title = { Text("Set budget") },
            text = {
                Column {
                    OutlinedTextField(limit, { limit = it }, label = { Text("Monthly limit") })
                    CategoryPicker(categories, categoryId) { categoryId = it }
                }
            },
            confirmButton = {
                TextButton({
                    // One budget per category: an existing one keeps its id and takes the new limit.
                    val existing = budgets.firstOrNull { it.categoryId == categoryId }
                    // The !! rely on Save being enabled only when a category is chosen and the
                    // limit parsed; a new budget passes 0 as its id.
                    scope.launch { db.budgetDao().insert(BudgetEntity(existing?.id ?: 0, categoryId!!, limitValue!!)) }
                    // Closes at once; the insert completes in the background and the list updates
                    // from the budget flow.
                    adding = false
                }, enabled = categoryId != null && limitValue != null) { Text("Save") }
            },
            dismissButton = { TextButton({ adding = false }) { Text("Cancel") } })
    }
}

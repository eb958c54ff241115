/*
 * Shows the stored merchant rules and lets the user add or delete them, reading rules and
 * categories from database flows. Each rule row looks up its category name in the collected
 * category list. The add dialog keeps its own pattern and category state and enables Save only
 * when both are set. Inserts and deletes run in a composition-scoped coroutine, and the lists
 * refresh from the flows.
 */
package com.sylavo.expensecapture.ui.rules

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
import com.sylavo.expensecapture.data.db.entity.MerchantRuleEntity
import com.sylavo.expensecapture.ui.common.CategoryPicker
import kotlinx.coroutines.launch

/** Merchant-text → category rules, which the categorisation tries first; add and delete. */
@Composable
fun AutomationRulesScreen(app: App, onBack: () -> Unit) {
    val db = app.database
    val rules by db.merchantRuleDao().observeAll().collectAsState(emptyList())
    val categories by db.categoryDao().observeAll().collectAsState(emptyList())
    val scope = rememberCoroutineScope()
    var adding by remember { mutableStateOf(false) }
    Scaffold(topBar = {
        TopAppBar(title = { Text("Rules") },
            navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
            actions = { IconButton({ adding = true }) { Icon(Icons.Default.Add, "Add rule") } })
    }) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            // A placeholder row appears only while there are no rules, including before the first
            // emission arrives.
            if (rules.isEmpty()) item { ListItem(headlineContent = { Text("No rules yet") }) }
            items(rules, key = { it.id }) { rule ->
                ListItem(
                    headlineContent = { Text("Merchant contains \"${rule.pattern}\"") },
                    supportingContent = { Text("→ " + (categories.firstOrNull { it.id == rule.categoryId }?.name ?: "Category")) },
                    trailingContent = { IconButton({ scope.launch { db.merchantRuleDao().delete(rule) } }) { Icon(Icons.Default.Delete, "Delete") } })
            }
        }
    }
    if (adding) {
        // These are declared inside the if, so they leave composition with the dialog and each new
        // rule starts empty.
        var pattern by remember { mutableStateOf("") }
        var categoryId by remember { mutableStateOf<Long?>(null) }
        AlertDialog(onDismissRequest = { adding = false }, title = { Text("Add rule") },
            text = {
                Column {
                    OutlinedTextField(pattern, { pattern = it }, label = { Text("Merchant contains") })
                    CategoryPicker(categories, categoryId) { categoryId = it }
                }
            },
            confirmButton = {
                TextButton({
                    // The pattern is stored trimmed and lowercased, so "  Cafe " is saved as
                    // "cafe". The !! depends on Save being enabled only when a category is chosen.
                    scope.launch { db.merchantRuleDao().insert(MerchantRuleEntity(pattern = pattern.trim().lowercase(), categoryId = categoryId!!)) }
                    adding = false
                }, enabled = pattern.isNotBlank() && categoryId != null) { Text("Save") }
            },
            dismissButton = { TextButton({ adding = false }) { Text("Cancel") } })
    }
}

/*
 * Shows the transaction ledger along with pieces other screens reuse: a scaffold with a back
 * arrow, a one-line transaction row and the manual entry dialog. LedgerScreen collects the
 * repository's transaction flow and the category list. When the dialog saves, it passes the values
 * to addManualTransaction in a coroutine and closes the dialog. The dialog only reports values
 * through onSave; closing it is left to the caller.
 */
package com.sylavo.expensecapture.ui.ledger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.CategoryEntity
import com.sylavo.expensecapture.data.db.entity.TransactionDirection
import com.sylavo.expensecapture.data.db.entity.TransactionEntity
import com.sylavo.expensecapture.data.repository.TransactionRepository
import com.sylavo.expensecapture.ui.theme.amountBody
import kotlinx.coroutines.launch
import java.text.DateFormat
import java.util.Date

/** Scaffold with a titled top bar and a back arrow. */
@Composable
internal fun ScreenScaffold(title: String, onBack: () -> Unit, fab: @Composable () -> Unit = {}, content: @Composable (PaddingValues) -> Unit) =
    Scaffold(topBar = {
        TopAppBar(title = { Text(title) }, navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } })
    }, floatingActionButton = fab, content = content)

/**
 * Shows "+" for CREDIT and "-" for any other direction, then the currency and two decimals, so a
 * 1234.5 debit reads "-₹1234.50". The date uses the device locale's default date format.
 */
@Composable
internal fun TransactionRow(tx: TransactionEntity, currency: String = "₹") = ListItem(
    headlineContent = { Text(tx.merchantRaw) },
    supportingContent = { Text(DateFormat.getDateInstance().format(Date(tx.timestampMillis))) },
    trailingContent = {
        Text((if (tx.direction == TransactionDirection.CREDIT) "+" else "-") + currency + "%.2f".format(tx.amount), style = amountBody)
    },
)

/** Amount, merchant, direction and category of a new transaction dated [initialEpochMillis]; categoryId 0 = none. */
@Composable
fun ManualEntryDialog(
    categories: List<CategoryEntity>,
    initialEpochMillis: Long,
    onSave: (amount: Double, merchant: String, direction: TransactionDirection, categoryId: Long, date: Long) -> Unit,
    onDismiss: () -> Unit,
    initialDirection: TransactionDirection = TransactionDirection.DEBIT,
) {
    var amount by remember { mutableStateOf("") }
    var merchant by remember { mutableStateOf("") }
    // Fields are remembered from the first composition, so a later change to initialDirection does
    // not reset the chosen direction.
    var direction by remember { mutableStateOf(initialDirection) }
    // 0 means no category. The button then falls back to "Uncategorized", as it does for any id
    // with no matching category.
    var categoryId by remember { mutableStateOf(0L) }
    var menu by remember { mutableStateOf(false) }
    // Only a positive number enables Save, so "0", "-5" and "abc" all give null. This is what
    // makes value!! hold in the confirm button.
    val value = amount.toDoubleOrNull()?.takeIf { it > 0 }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (direction == TransactionDirection.DEBIT) "Add expense" else "Add income") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(amount, { amount = it }, label = { Text("Amount") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                // The merchant is passed on as typed, untrimmed and possibly empty.
                OutlinedTextField(merchant, { merchant = it }, label = { Text("Merchant") }, singleLine = true)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One chip per direction. DEBIT is labelled Expense and any other direction
                    // Income, and the title follows the selection.
                    TransactionDirection.entries.forEach { d ->
                        FilterChip(direction == d, { direction = d }, { Text(if (d == TransactionDirection.DEBIT) "Expense" else "Income") })
                    }
                }
                Box {
                    TextButton({ menu = true }) { Text(categories.firstOrNull { it.id == categoryId }?.name ?: "Uncategorized") }
                    DropdownMenu(menu, { menu = false }) {
                        categories.forEach { c -> DropdownMenuItem({ Text(c.name) }, { categoryId = c.id; menu = false }) }
                    }
                }
            }
        },
        confirmButton = {
            TextButton({ onSave(value!!, merchant, direction, categoryId, initialEpochMillis) }, enabled = value != null) { Text("Save") }
        },
        dismissButton = { TextButton(onDismiss) { Text("Cancel") } },
    )
}

/** Every transaction, newest first, with an add button. */
@Composable
fun LedgerScreen(app: App, onBack: () -> Unit) {
    val db = app.database
    // Remembered so that one repository lives across recompositions. Remembering the flows below
    // keeps collectAsState on the same flow rather than a new one on each pass.
    val repo = remember { TransactionRepository(db.transactionDao(), db.categoryDao(), db.merchantRuleDao(), db.correctionDao()) }
    val txs by remember { repo.transactions }.collectAsState(emptyList())
    val categories by remember { db.categoryDao().observeAll() }.collectAsState(emptyList())
    var adding by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Rows are keyed by id and use TransactionRow's default currency.
    ScreenScaffold("Ledger", onBack, fab = { FloatingActionButton({ adding = true }) { Icon(Icons.Filled.Add, "Add") } }) { p ->
        LazyColumn(Modifier.padding(p)) { items(txs, key = { it.id }) { TransactionRow(it) } }
    }
    // The date is read when LedgerScreen composes the dialog, roughly when the add button was
    // tapped, not when Save is pressed. The lambda reorders the values because
    // addManualTransaction takes direction before merchant.
    if (adding) ManualEntryDialog(categories, System.currentTimeMillis(), { a, m, d, c, t ->
        scope.launch { repo.addManualTransaction(a, d, m, c, t) }
        adding = false
    }, { adding = false })
}

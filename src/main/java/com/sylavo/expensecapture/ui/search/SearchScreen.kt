/*
 * Lists the transactions whose merchant matches the typed text, and builds a new DAO query flow
 * each time that text changes.
 */
package com.sylavo.expensecapture.ui.search

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.TransactionEntity
import com.sylavo.expensecapture.ui.ledger.ScreenScaffold
import com.sylavo.expensecapture.ui.ledger.TransactionRow
import kotlinx.coroutines.flow.flowOf

/** Transactions whose merchant holds the typed text. */
@Composable
fun SearchScreen(app: App, onBack: () -> Unit) {
    var query by remember { mutableStateOf("") }
    // Keying remember on query swaps in a new flow on every edit. A blank query gives a fixed
    // empty list without touching the DAO. Other text is trimmed first, so "  cafe " searches for
    // "cafe".
    val results by remember(query) {
        if (query.isBlank()) flowOf(emptyList<TransactionEntity>()) else app.database.transactionDao().search(query.trim())
    }.collectAsState(emptyList())
    ScreenScaffold("Search", onBack) { p ->
        Column(Modifier.padding(p)) {
            OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth().padding(16.dp), label = { Text("Merchant") }, singleLine = true)
            // Keying rows by transaction id lets the list keep each row's state when the results
            // change.
            LazyColumn { items(results, key = { it.id }) { TransactionRow(it) } }
        }
    }
}

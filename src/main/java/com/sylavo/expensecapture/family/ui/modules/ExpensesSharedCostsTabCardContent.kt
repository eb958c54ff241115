/*
 * Renders one shared expense as a card row with its description, the payer's display name from the
 * current member list, the amount with a rupee sign, and a delete button. The class is itself a
 * composable function of ColumnScope, so an instance can be passed wherever card content is
 * expected, and the receiver is ignored. Pressing delete hands the expense to the repository from
 * a coroutine launched in the supplied scope.
 */
package com.sylavo.expensecapture.family.ui.modules

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.family.data.SharedExpenseRepository
import com.sylavo.expensecapture.family.model.FamilyMember
import com.sylavo.expensecapture.family.model.SharedExpense
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ExpensesSharedCostsTabCardContent(
    private val expense: SharedExpense,
    private val members: State<List<FamilyMember>>,
    private val scope: CoroutineScope,
    private val repository: SharedExpenseRepository,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(receiver: ColumnScope) {
        // Reading members.value during composition makes this row recompose when the member list
        // State changes. If no member's userId equals paidByUserId, the text falls back to
        // "someone".
        val paidBy: () -> String = {
            members.value.firstOrNull { it.userId == expense.paidByUserId }?.displayName ?: "someone"
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.padding(vertical = 16.dp)) {
                Text(text = expense.description, style = MaterialTheme.typography.bodyLarge)
                Text(
                    text = "Paid by ${paidBy()}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // An amount of 12.5 shows as "₹12.50". String.format uses the default locale, so
                // the decimal separator follows it.
                Text(text = "₹${String.format("%.2f", expense.amount)}", style = MaterialTheme.typography.bodyLarge)
                // The delete runs in the caller's scope, so it is not tied to this composition.
                IconButton(
                    onClick = { scope.launch { repository.deleteExpense(expense) } },
                    content = { Icon(Icons.Default.Delete, contentDescription = null) },
                )
            }
        }
    }
}

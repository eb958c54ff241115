package com.sylavo.expensecapture.family.ui.modules

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.family.data.SharedExpenseRepository
import com.sylavo.expensecapture.family.model.SharedExpense
import com.sylavo.expensecapture.family.ui.*
import kotlinx.coroutines.launch

/** The family's shared costs, each with its payer; add one paid by a member (you unless picked). */
@Composable
fun FamilyExpensesScreen(familyId: String, onBack: () -> Unit) {
    val repo = remember(familyId) { SharedExpenseRepository(familyId = familyId) }
    val expenses by remember(repo) { repo.observe() }.collectAsState(emptyList())
    val members = rememberMembers(familyId)
    val uid = remember { currentUid() }
    val scope = rememberCoroutineScope()
    var adding by remember { mutableStateOf(false) }
    FamilyScaffold("Shared expenses", onBack, onAdd = { adding = true }) {
        items(expenses, key = { it.id }) { e ->
            Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) { ExpensesSharedCostsTabCardContent(e, members, scope, repo)(this) }
        }
    }
    if (adding) {
        val payer = remember { mutableStateOf<String?>(uid) }
        FamilyAddDialog("New expense", listOf("Description", "Amount"), { adding = false }, { MemberPicker("Paid by", members.value, payer) }) { (text, amount) ->
            adding = false
            val value = amount.toDoubleOrNull() ?: return@FamilyAddDialog
            val expense = SharedExpense(familyId = familyId, description = text, amount = value, paidByUserId = payer.value ?: uid,
                createdAt = System.currentTimeMillis())
            scope.launch { repo.add(expense, members.value.nameOf(uid)) }
        }
    }
}

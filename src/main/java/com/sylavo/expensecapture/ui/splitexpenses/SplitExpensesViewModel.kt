/*
 * Holds split expenses and their participants. rows joins the expense flow and the participant
 * flow into one list of expense-with-participants. The three actions write through the DAOs in
 * viewModelScope and return at once. Screens see the effect only when the observed tables emit
 * again.
 */
package com.sylavo.expensecapture.ui.splitexpenses

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sylavo.expensecapture.data.db.dao.SplitExpenseDao
import com.sylavo.expensecapture.data.db.dao.SplitParticipantDao
import com.sylavo.expensecapture.data.db.entity.SplitExpenseEntity
import com.sylavo.expensecapture.data.db.entity.SplitParticipantEntity
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** An expense with the people it is split among. */
data class SplitExpenseRow(val expense: SplitExpenseEntity, val participants: List<SplitParticipantEntity>)

/** One participant being typed in on the add screen. */
class ParticipantInput {
    /**
     * Snapshot state lets a field edit recompose its readers without the containing list changing.
     */
    var name by mutableStateOf("")
    var share by mutableStateOf("")
}

class SplitExpensesViewModel(
    private val splitExpenseDao: SplitExpenseDao,
    private val participantDao: SplitParticipantDao,
) : ViewModel() {
    /**
     * Every emission from either table rebuilds all rows. Participants are grouped by expenseId
     * once, so an expense with none gets an empty list, and a participant whose expenseId matches
     * no expense appears nowhere. Eagerly starts collecting at creation, with an empty list until
     * the first emission.
     */
    val rows: StateFlow<List<SplitExpenseRow>> = combine(splitExpenseDao.observeAll(), participantDao.observeAll()) { expenses, parts ->
        val byExpense = parts.groupBy { it.expenseId }
        expenses.map { SplitExpenseRow(it, byExpense[it.id].orEmpty()) }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    fun addExpense(description: String, amount: Double, timestamp: Long, participants: List<Pair<String, Double>>) {
        viewModelScope.launch {
            // The id returned by the insert becomes each participant's expenseId, so participants
            // can only be written after their expense.
            val id = splitExpenseDao.insert(SplitExpenseEntity(description = description.trim(), amount = amount, timestampMillis = timestamp))
            participants.forEach { (name, share) -> participantDao.insert(SplitParticipantEntity(expenseId = id, name = name.trim(), share = share)) }
        }
    }

    fun deleteExpense(row: SplitExpenseRow) {
        viewModelScope.launch {
            // Participants go first, so at no point is a participant left pointing at an expense
            // that is already gone.
            participantDao.deleteForExpense(row.expense.id)
            splitExpenseDao.delete(row.expense)
        }
    }

    fun toggleSettled(participant: SplitParticipantEntity) {
        // Writes the opposite of the flag held by the passed entity, so the result depends on that
        // copy, not on a fresh read.
        viewModelScope.launch { participantDao.update(participant.copy(settled = !participant.settled)) }
    }
}

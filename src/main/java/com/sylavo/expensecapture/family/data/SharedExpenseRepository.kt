/*
 * Lists a family's expenses newest first, adds them with an expense_added event on success, and
 * deletes them by id.
 */
package com.sylavo.expensecapture.family.data

import com.google.firebase.firestore.FirebaseFirestore
import com.sylavo.expensecapture.family.model.SharedExpense
import kotlinx.coroutines.flow.Flow

/** A family's shared costs (`expenses` collection). */
class SharedExpenseRepository(
    firestore: FirebaseFirestore = FirebaseFirestore.getInstance(),
    familyId: String,
    private val eventStream: EventStreamRepository = EventStreamRepository(firestore),
) {
    private val repo = FamilyCollectionRepository(firestore, familyId, "expenses", SharedExpense::class.java) { e, id -> e.copy(id = id) }

    fun observe(): Flow<List<SharedExpense>> = repo.observeAll("createdAt", true)

    /**
     * The event credits the payer as actor and stores the amount as text, so 12.5 becomes "12.5".
     */
    suspend fun add(expense: SharedExpense, actorName: String): FamilyResult<String> =
        repo.add(expense).alsoLog(eventStream, expense.familyId, "expense_added", expense.paidByUserId, actorName,
            "description" to expense.description, "amount" to expense.amount.toString())

    /**
     * Deleting writes no event to the stream.
     */
    suspend fun deleteExpense(expense: SharedExpense): FamilyResult<Unit> = repo.delete(expense.id)
}

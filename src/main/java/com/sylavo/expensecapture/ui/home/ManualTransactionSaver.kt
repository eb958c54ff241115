/*
 * Holds one manual transaction's values from construction and passes them unchanged to
 * TransactionRepository.addManualTransaction.
 */
package com.sylavo.expensecapture.ui.home

import com.sylavo.expensecapture.data.db.entity.TransactionDirection
import com.sylavo.expensecapture.data.repository.TransactionRepository

internal class ManualTransactionSaver(
    private val transactionRepository: TransactionRepository,
    private val amount: Double,
    private val direction: TransactionDirection,
    private val merchant: String,
    private val categoryId: Long,
    private val date: Long
) {
    /**
     * Because nothing is caught here, any exception from the repository call reaches the caller.
     */
    suspend fun save() {
        transactionRepository.addManualTransaction(
            amount,
            direction,
            merchant,
            categoryId,
            date
        )
    }
}

/*
 * Wraps the transaction DAO for user-entered transactions: it exposes every transaction as a Flow,
 * newest first, and inserts new ones. Before inserting, it checks that the chosen category exists,
 * so an unknown categoryId is stored as uncategorised instead of pointing at no row.
 */
package com.sylavo.expensecapture.data.repository

import com.sylavo.expensecapture.data.db.dao.CategoryDao
import com.sylavo.expensecapture.data.db.dao.CorrectionDao
import com.sylavo.expensecapture.data.db.dao.MerchantRuleDao
import com.sylavo.expensecapture.data.db.dao.TransactionDao
import com.sylavo.expensecapture.data.db.entity.TransactionDirection
import com.sylavo.expensecapture.data.db.entity.TransactionEntity
import com.sylavo.expensecapture.data.db.entity.TransactionSource
import kotlinx.coroutines.flow.Flow

/** Transactions entered by the user. */
class TransactionRepository(
    private val transactionDao: TransactionDao,
    private val categoryDao: CategoryDao,
    private val merchantRuleDao: MerchantRuleDao,
    private val correctionDao: CorrectionDao,
) {
    /**
     * The getter asks the DAO again on each access, so each read returns a new Flow.
     */
    val transactions: Flow<List<TransactionEntity>> get() = transactionDao.observeAll()

    /**
     * Returns the new row id. The merchant is trimmed, and merchantNormalized is derived from the
     * trimmed text: "  Zomato " becomes "Zomato" and "zomato". rawHash stays null, so the IGNORE
     * insert never treats two manual entries as duplicates.
     */
    suspend fun addManualTransaction(
        amount: Double,
        direction: TransactionDirection,
        merchant: String,
        categoryId: Long?,
        timestampMillis: Long,
        source: TransactionSource = TransactionSource.MANUAL,
    ): Long = transactionDao.insert(
        TransactionEntity(
            amount = amount, direction = direction, merchantRaw = merchant.trim(),
            categoryId = categoryId?.takeIf { categoryDao.getById(it) != null },
            timestampMillis = timestampMillis, source = source,
        )
    )
}

package com.sylavo.expensecapture.data.repository

import com.sylavo.expensecapture.data.db.dao.CategoryDao
import com.sylavo.expensecapture.data.db.dao.CorrectionDao
import com.sylavo.expensecapture.data.db.dao.MerchantRuleDao
import com.sylavo.expensecapture.data.db.dao.TransactionDao
import com.sylavo.expensecapture.data.db.entity.CorrectionEntity
import com.sylavo.expensecapture.data.db.entity.MerchantRuleEntity
import com.sylavo.expensecapture.data.db.entity.TransactionDirection
import com.sylavo.expensecapture.data.db.entity.TransactionEntity
import com.sylavo.expensecapture.data.db.entity.TransactionSource
import kotlinx.coroutines.flow.Flow

/** Transactions entered or corrected by the user. */
class TransactionRepository(
    private val transactionDao: TransactionDao,
    private val categoryDao: CategoryDao,
    private val merchantRuleDao: MerchantRuleDao,
    private val correctionDao: CorrectionDao,
) {
    val transactions: Flow<List<TransactionEntity>> get() = transactionDao.observeAll()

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

    /** Moves a transaction to another category, records the correction and remembers the merchant. */
    suspend fun recategorize(transaction: TransactionEntity, categoryId: Long) {
        transactionDao.update(transaction.copy(categoryId = categoryId))
        correctionDao.insert(CorrectionEntity(transactionId = transaction.id, merchantNormalized = transaction.merchantNormalized,
            oldCategoryId = transaction.categoryId, newCategoryId = categoryId))
        if (transaction.merchantNormalized.isNotBlank()) {
            merchantRuleDao.insert(MerchantRuleEntity(pattern = transaction.merchantNormalized, categoryId = categoryId))
        }
    }

    suspend fun delete(transaction: TransactionEntity) = transactionDao.delete(transaction)
}

package com.sylavo.expensecapture.categorization

import com.sylavo.expensecapture.data.db.dao.CategoryDao
import com.sylavo.expensecapture.data.db.dao.MerchantRuleDao
import com.sylavo.expensecapture.data.db.entity.TransactionDirection

/**
 * Picks a category for a merchant: the user's merchant rules first, then the categories' name
 * keywords; null (uncategorised) when nothing matches.
 */
class CategorizationEngine(
    private val merchantRuleDao: MerchantRuleDao,
    private val categoryDao: CategoryDao,
) {
    suspend fun categorize(merchantRaw: String, amount: Double, direction: TransactionDirection): Long? {
        val merchant = merchantRaw.trim().lowercase()
        if (merchant.isEmpty()) return null
        merchantRuleDao.getAll().firstOrNull { it.pattern.isNotBlank() && merchant.contains(it.pattern.trim().lowercase()) }
            ?.let { return it.categoryId }
        return categoryDao.getAll().firstOrNull { category ->
            category.keywords.split(',').map { it.trim().lowercase() }.any { it.isNotEmpty() && merchant.contains(it) }
        }?.id
    }
}

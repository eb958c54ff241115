package com.sylavo.expensecapture.finance

import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.data.db.entity.InvestmentEntity
import com.sylavo.expensecapture.data.db.entity.InvestmentType
import com.sylavo.expensecapture.logging.AppLogger

/**
 * Re-values mutual fund holdings from the AMFI NAV data.
 *
 * For every mutual fund holding that has BOTH a [InvestmentEntity.schemeCode] and
 * [InvestmentEntity.units], finds the matching AMFI scheme and sets
 * `currentValue = units × latestNav`, plus a fresh `navUpdatedAt`.
 *
 * Holdings without units or a scheme code are skipped silently.
 */
object InvestmentSyncTracker {

    suspend fun syncAll(db: AppDatabase) {
        // Only mutual funds can be revalued from an NAV; holdings lacking
        // units or a scheme code are skipped by the null checks below.
        val holdings = db.investmentDao().getByType(InvestmentType.MUTUAL_FUND)
        // Returns before the fetch, so nothing is downloaded when there are no fund holdings.
        if (holdings.isEmpty()) return

        val schemes = AmfiNavRepository.fetchAll()
        // An empty scheme list leaves every holding untouched instead of logging a miss for each
        // one.
        if (schemes.isEmpty()) return

        // If two schemes share a code, associateBy keeps the last one, so that scheme's NAV wins.
        val byCode = schemes.associateBy { it.schemeCode }

        holdings.forEach { holding ->
            val units = holding.units ?: return@forEach
            val code = holding.schemeCode ?: return@forEach
            val match = byCode[code]
            if (match == null) {
                AppLogger.w("InvestmentSyncTracker", "no AMFI match for schemeCode=$code (\"${holding.name}\")")
                return@forEach
            }
            // For example, 12.5 units at a NAV of 40.0 gives 500.0.
            val newValue = units * match.nav
            val updated = holding.copy(
                currentValue = newValue,
                navUpdatedAt = System.currentTimeMillis()
            )
            db.investmentDao().update(updated)
        }
    }
}

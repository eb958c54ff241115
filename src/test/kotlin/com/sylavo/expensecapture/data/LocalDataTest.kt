/*
 * Runs data-layer checks against a freshly built AppDatabase, through the real DAOs and
 * CategorizationEngine. The categorisation test reads the categories already in the new database
 * and adds one merchant rule to show that it overrides keyword matching. The totals test inserts
 * rows on both sides of a month boundary to pin down the bounds that `sumBetween` uses.
 */
package com.sylavo.expensecapture.data

import androidx.test.core.app.ApplicationProvider
import com.sylavo.expensecapture.categorization.CategorizationEngine
import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.data.db.entity.MerchantRuleEntity
import com.sylavo.expensecapture.data.db.entity.TransactionDirection.CREDIT
import com.sylavo.expensecapture.data.db.entity.TransactionDirection.DEBIT
import com.sylavo.expensecapture.data.db.entity.TransactionEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalDataTest {
    /**
     * `name = null` is passed straight to `build`. JUnit creates a new instance for each test, so
     * every test gets its own database, closed in `close`.
     */
    private val db = AppDatabase.build(ApplicationProvider.getApplicationContext(), name = null)

    @After fun close() = db.close()

    @Test fun categorisationPrefersMerchantRulesThenKeywords() = runBlocking {
        val engine = CategorizationEngine(db.merchantRuleDao(), db.categoryDao())
        // No category is inserted here, so a newly built database already holds named categories.
        // The map turns names into their ids.
        val byName = db.categoryDao().getAll().associate { it.name to it.id }
        // With no rule yet, the result comes from matching the merchant text alone.
        assertEquals(byName["Food & Dining"], engine.categorize("SWIGGY BANGALORE", 250.0, DEBIT))
        // The pattern is lower case while the merchant is upper case, so the match must ignore
        // case. Once present, the rule wins over the earlier result.
        db.merchantRuleDao().insert(MerchantRuleEntity(pattern = "swiggy", categoryId = byName.getValue("Groceries")))
        assertEquals(byName["Groceries"], engine.categorize("SWIGGY BANGALORE", 250.0, DEBIT))
        // Text that matches neither a rule nor a keyword gives null, not a default category.
        assertNull(engine.categorize("Unknown Traders", 10.0, DEBIT))
    }

    @Test fun referenceCountAndMonthTotals() = runBlocking {
        val dao = db.transactionDao()
        val dec = 1_764_547_200_000L // 2025-12-01T00:00Z
        val jan = 1_767_225_600_000L // 2026-01-01T00:00Z
        dao.insert(TransactionEntity(amount = 100.0, direction = DEBIT, merchantRaw = "A", timestampMillis = dec + 1, referenceId = "R1"))
        dao.insert(TransactionEntity(amount = 50.5, direction = DEBIT, merchantRaw = "B", timestampMillis = jan - 1))
        dao.insert(TransactionEntity(amount = 999.0, direction = CREDIT, merchantRaw = "Pay", timestampMillis = dec + 2))
        dao.insert(TransactionEntity(amount = 70.0, direction = DEBIT, merchantRaw = "C", timestampMillis = jan))
        // Counts rows by reference id. An id that was never stored gives 0.
        assertEquals(1, dao.countByReferenceId("R1"))
        assertEquals(0, dao.countByReferenceId("R2"))
        // The two debits at `dec + 1` and `jan - 1` give 100 + 50.5 = 150.5. The 70 at exactly
        // `jan` is left out, so the start bound counts and the end bound does not. The credit is
        // excluded by direction.
        assertEquals(150.5, dao.sumBetween(DEBIT, dec, jan), 0.001)
        assertEquals(999.0, dao.sumBetween(CREDIT, dec, jan), 0.001)
    }
}

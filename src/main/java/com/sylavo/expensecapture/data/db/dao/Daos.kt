/*
 * Declares the Room DAOs that read and write every table. Most extend BaseDao for insert, update
 * and delete by entity, then add reads in two forms: a suspend snapshot list for background work,
 * and a Flow with the same SQL that Room re-emits whenever the table changes. TransactionDao and
 * UnparsedMessageDao override insert with IGNORE, so the unique rawHash index drops a repeated
 * message rather than replacing it. Enum parameters are bound by constant name, which matches the
 * raw 'DEBIT' literal.
 */
package com.sylavo.expensecapture.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import com.sylavo.expensecapture.data.db.entity.BillEntity
import com.sylavo.expensecapture.data.db.entity.BudgetEntity
import com.sylavo.expensecapture.data.db.entity.CategoryEntity
import com.sylavo.expensecapture.data.db.entity.ConsentEntity
import com.sylavo.expensecapture.data.db.entity.CorrectionEntity
import com.sylavo.expensecapture.data.db.entity.CrashLogEntity
import com.sylavo.expensecapture.data.db.entity.ForecastMonthEntity
import com.sylavo.expensecapture.data.db.entity.GoalEntity
import com.sylavo.expensecapture.data.db.entity.HabitCheckEntity
import com.sylavo.expensecapture.data.db.entity.HabitEntity
import com.sylavo.expensecapture.data.db.entity.InvestmentEntity
import com.sylavo.expensecapture.data.db.entity.InvestmentType
import com.sylavo.expensecapture.data.db.entity.MerchantRuleEntity
import com.sylavo.expensecapture.data.db.entity.NoteEntity
import com.sylavo.expensecapture.data.db.entity.NotificationEntity
import com.sylavo.expensecapture.data.db.entity.ProjectEntity
import com.sylavo.expensecapture.data.db.entity.SplitExpenseEntity
import com.sylavo.expensecapture.data.db.entity.SplitParticipantEntity
import com.sylavo.expensecapture.data.db.entity.SubscriptionEntity
import com.sylavo.expensecapture.data.db.entity.TaskEntity
import com.sylavo.expensecapture.data.db.entity.TransactionDirection
import com.sylavo.expensecapture.data.db.entity.TransactionEntity
import com.sylavo.expensecapture.data.db.entity.UnparsedMessageEntity
import kotlinx.coroutines.flow.Flow

/** Insert (replacing a row with the same key), update and delete, shared by the DAOs. */
interface BaseDao<T> {
    /**
     * Returns the inserted rowid. Under REPLACE, a clash on the primary key or on any unique index
     * deletes the old row first. So inserting a second BudgetEntity for the same categoryId
     * replaces that budget instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: T): Long

    @Update
    suspend fun update(item: T)

    @Delete
    suspend fun delete(item: T)
}

/** Spend of one category (null: uncategorised) in a period. */
data class CategoryTotal(val categoryId: Long?, val total: Double)

@Dao
interface TransactionDao : BaseDao<TransactionEntity> {
    /**
     * SQLite allows any number of NULLs in a unique index, so transactions with no rawHash are
     * never rejected here.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE) // the same SMS (rawHash) twice: -1
    override suspend fun insert(item: TransactionEntity): Long

    @Query("SELECT COUNT(*) FROM transactions WHERE referenceId = :referenceId")
    suspend fun countByReferenceId(referenceId: String): Int

    @Query("SELECT * FROM transactions ORDER BY timestampMillis DESC")
    fun observeAll(): Flow<List<TransactionEntity>>

    /**
     * from is inclusive and to is exclusive, so back-to-back ranges such as month after month
     * never count a transaction twice; a transaction exactly at to belongs to the next range.
     */
    @Query("SELECT * FROM transactions WHERE timestampMillis >= :from AND timestampMillis < :to ORDER BY timestampMillis DESC")
    suspend fun getBetween(from: Long, to: Long): List<TransactionEntity>

    @Query("SELECT * FROM transactions WHERE timestampMillis >= :from AND timestampMillis < :to ORDER BY timestampMillis DESC")
    fun observeBetween(from: Long, to: Long): Flow<List<TransactionEntity>>

    /**
     * SUM over no rows is NULL; COALESCE turns it into 0, so the non-null Double return also works
     * for an empty range.
     */
    @Query("SELECT COALESCE(SUM(amount), 0) FROM transactions WHERE direction = :direction AND timestampMillis >= :from AND timestampMillis < :to")
    suspend fun sumBetween(direction: TransactionDirection, from: Long, to: Long): Double

    /**
     * The 'DEBIT' literal leaves credits out. All uncategorised debits share one group with a null
     * categoryId: debits of 200 and 300 in category 3 plus 50 with none give (3, 500.0) and then
     * (null, 50.0).
     */
    @Query("SELECT categoryId, SUM(amount) AS total FROM transactions WHERE direction = 'DEBIT' AND timestampMillis >= :from AND timestampMillis < :to GROUP BY categoryId ORDER BY total DESC")
    suspend fun debitTotalsByCategory(from: Long, to: Long): List<CategoryTotal>

    /**
     * The query sits between % signs, so it matches anywhere in either merchant column. SQLite's
     * LIKE ignores case for ASCII letters only, and any % or _ inside the query act as wildcards.
     */
    @Query("SELECT * FROM transactions WHERE merchantRaw LIKE '%' || :query || '%' OR merchantNormalized LIKE '%' || :query || '%' ORDER BY timestampMillis DESC")
    fun search(query: String): Flow<List<TransactionEntity>>

    @Query("SELECT COUNT(*) FROM transactions")
    suspend fun count(): Int
}

@Dao
interface CategoryDao : BaseDao<CategoryEntity> {
    @Query("SELECT * FROM categories ORDER BY name")
    fun observeAll(): Flow<List<CategoryEntity>>

    /**
     * Name order matters: CategorizationEngine takes the first category whose keyword matches, so
     * ties go to the alphabetically earlier name.
     */
    @Query("SELECT * FROM categories ORDER BY name")
    suspend fun getAll(): List<CategoryEntity>

    @Query("SELECT * FROM categories WHERE id = :id")
    suspend fun getById(id: Long): CategoryEntity?
}

@Dao
interface MerchantRuleDao : BaseDao<MerchantRuleEntity> {
    /**
     * Newest first, and CategorizationEngine takes the first rule whose pattern matches, so a
     * later rule overrides an older one covering the same merchant.
     */
    @Query("SELECT * FROM merchant_rules ORDER BY createdAt DESC")
    suspend fun getAll(): List<MerchantRuleEntity>

    @Query("SELECT * FROM merchant_rules ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<MerchantRuleEntity>>
}

@Dao
interface CorrectionDao : BaseDao<CorrectionEntity>

@Dao
interface UnparsedMessageDao : BaseDao<UnparsedMessageEntity> {
    /**
     * With the unique rawHash index, storing the same message twice returns -1 and keeps the first
     * row together with its status.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    override suspend fun insert(item: UnparsedMessageEntity): Long

    /**
     * Only NEW rows are returned; a row leaves this Flow as soon as setStatus gives it another
     * status.
     */
    @Query("SELECT * FROM unparsed_messages WHERE status = 'NEW' ORDER BY timestampMillis DESC")
    fun observeUnresolved(): Flow<List<UnparsedMessageEntity>>

    @Query("UPDATE unparsed_messages SET status = :status WHERE id = :id")
    suspend fun setStatus(id: Long, status: String)
}

@Dao
interface ConsentDao {
    @Upsert
    suspend fun upsert(consent: ConsentEntity)

    /**
     * key is quoted with backticks because KEY is an SQL keyword. Returns null when nothing was
     * ever stored for that key.
     */
    @Query("SELECT * FROM consents WHERE `key` = :key")
    suspend fun get(key: String): ConsentEntity?
}

@Dao
interface CrashLogDao : BaseDao<CrashLogEntity> {
    @Query("SELECT * FROM crash_log ORDER BY timestampMillis DESC")
    fun observeAll(): Flow<List<CrashLogEntity>>

    @Query("DELETE FROM crash_log")
    suspend fun clearAll()
}

@Dao
interface InvestmentDao : BaseDao<InvestmentEntity> {
    @Query("SELECT * FROM investments WHERE type = :type")
    suspend fun getByType(type: InvestmentType): List<InvestmentEntity>

    @Query("SELECT * FROM investments ORDER BY name")
    fun observeAll(): Flow<List<InvestmentEntity>>
}

@Dao
interface SplitExpenseDao : BaseDao<SplitExpenseEntity> {
    @Query("SELECT * FROM split_expenses ORDER BY timestampMillis DESC")
    fun observeAll(): Flow<List<SplitExpenseEntity>>
}

@Dao
interface SplitParticipantDao : BaseDao<SplitParticipantEntity> {
    @Query("SELECT * FROM split_participants ORDER BY id")
    fun observeAll(): Flow<List<SplitParticipantEntity>>

    /**
     * Participants are tied to an expense only through expenseId, with no foreign key, so clearing
     * them takes this separate call.
     */
    @Query("DELETE FROM split_participants WHERE expenseId = :expenseId")
    suspend fun deleteForExpense(expenseId: Long)
}

@Dao
interface NotificationDao : BaseDao<NotificationEntity> {
    /**
     * EXISTS yields 0 or 1, which Room maps to the Boolean; the sourceKey index keeps this lookup
     * from scanning the table.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM notifications WHERE sourceKey = :sourceKey)")
    suspend fun existsBySourceKey(sourceKey: String): Boolean

    /**
     * id DESC orders notifications created in the same millisecond, putting the later insert
     * first.
     */
    @Query("SELECT * FROM notifications ORDER BY createdAt DESC, id DESC")
    fun observeAll(): Flow<List<NotificationEntity>>

    @Query("UPDATE notifications SET read = 1 WHERE id = :id")
    suspend fun markRead(id: Long)

    @Query("DELETE FROM notifications")
    suspend fun clearAll()
}

@Dao
interface BudgetDao : BaseDao<BudgetEntity> {
    @Query("SELECT * FROM budgets")
    suspend fun getAll(): List<BudgetEntity>

    @Query("SELECT * FROM budgets")
    fun observeAll(): Flow<List<BudgetEntity>>
}

@Dao
interface BillDao : BaseDao<BillEntity> {
    @Query("SELECT * FROM bills ORDER BY dueDay")
    suspend fun getAll(): List<BillEntity>

    @Query("SELECT * FROM bills ORDER BY dueDay")
    fun observeAll(): Flow<List<BillEntity>>
}

@Dao
interface SubscriptionDao : BaseDao<SubscriptionEntity> {
    /**
     * Dismissed subscriptions are left out; the rest come soonest expected charge first.
     */
    @Query("SELECT * FROM subscriptions WHERE dismissed = 0 ORDER BY nextExpectedAt")
    suspend fun getActive(): List<SubscriptionEntity>

    @Query("SELECT * FROM subscriptions WHERE dismissed = 0 ORDER BY nextExpectedAt")
    fun observeActive(): Flow<List<SubscriptionEntity>>

    /**
     * The unique merchantNormalized index allows at most one match; returns null when there is
     * none.
     */
    @Query("SELECT * FROM subscriptions WHERE merchantNormalized = :merchant")
    suspend fun getByMerchant(merchant: String): SubscriptionEntity?
}

@Dao
interface ForecastMonthDao : BaseDao<ForecastMonthEntity> {
    /**
     * Month keys are zero-padded yyyy-MM text, so text order is calendar order.
     */
    @Query("SELECT * FROM forecast_months ORDER BY month")
    suspend fun getAll(): List<ForecastMonthEntity>
}

@Dao
interface TaskDao : BaseDao<TaskEntity> {
    /**
     * Open tasks (done 0) come before finished ones, then priority 0 (high) before 2 (low), then
     * by dueAt. SQLite sorts NULL first, so undated tasks lead within a priority.
     */
    @Query("SELECT * FROM tasks ORDER BY done, priority, dueAt")
    fun observeAll(): Flow<List<TaskEntity>>

    @Query("SELECT * FROM tasks ORDER BY done, priority, dueAt")
    suspend fun getAll(): List<TaskEntity>

    @Query("SELECT * FROM tasks WHERE projectId = :projectId ORDER BY done, priority")
    fun observeForProject(projectId: Long): Flow<List<TaskEntity>>
}

@Dao
interface HabitDao : BaseDao<HabitEntity> {
    @Query("SELECT * FROM habits ORDER BY name")
    fun observeAll(): Flow<List<HabitEntity>>

    @Query("SELECT * FROM habits ORDER BY name")
    suspend fun getAll(): List<HabitEntity>

    /**
     * The key is (habitId, epochDay), so checking a habit twice on one day keeps one row and only
     * refreshes checkedAt.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCheck(check: HabitCheckEntity)

    @Delete
    suspend fun deleteCheck(check: HabitCheckEntity)

    @Query("SELECT * FROM habit_checks")
    fun observeChecks(): Flow<List<HabitCheckEntity>>

    @Query("SELECT * FROM habit_checks")
    suspend fun getChecks(): List<HabitCheckEntity>

    /**
     * Check rows hold habitId with no foreign key, so a habit's checks stay in the table until
     * this removes them.
     */
    @Query("DELETE FROM habit_checks WHERE habitId = :habitId")
    suspend fun deleteChecks(habitId: Long)
}

@Dao
interface GoalDao : BaseDao<GoalEntity> {
    @Query("SELECT * FROM goals ORDER BY createdAt")
    fun observeAll(): Flow<List<GoalEntity>>

    @Query("SELECT * FROM goals ORDER BY createdAt")
    suspend fun getAll(): List<GoalEntity>
}

@Dao
interface ProjectDao : BaseDao<ProjectEntity> {
    @Query("SELECT * FROM projects ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<ProjectEntity>>

    @Query("SELECT * FROM projects WHERE id = :id")
    fun observe(id: Long): Flow<ProjectEntity?>
}

@Dao
interface NoteDao : BaseDao<NoteEntity> {
    @Query("SELECT * FROM notes WHERE kind = :kind ORDER BY createdAt DESC")
    fun observeKind(kind: String): Flow<List<NoteEntity>>

    @Query("SELECT * FROM notes ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<NoteEntity>>

    @Query("SELECT * FROM notes ORDER BY createdAt DESC")
    suspend fun getAll(): List<NoteEntity>
}

/*
 * Room table definitions, one data class per table. Eighteen tables use an autoGenerate Long id,
 * where 0 means "assign one on insert". ConsentEntity and ForecastMonthEntity use a String key and
 * HabitCheckEntity uses a composite key, so writes to those three overwrite by that key. Unique
 * indices on rawHash, budgets.categoryId and subscriptions.merchantNormalized are what the DAOs'
 * IGNORE and REPLACE inserts rely on. Links between tables (categoryId, expenseId, habitId,
 * projectId, billId, transactionId) are plain Long columns with no foreign keys. Booleans are
 * stored as 0/1 and enums by name.
 */
package com.sylavo.expensecapture.data.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * merchantNormalized is computed from merchantRaw when the object is built: "Swiggy " gives
 * "swiggy". copy(merchantRaw = ...) keeps the old normalised value unless that value is passed as
 * well. The referenceId index serves countByReferenceId and the timestampMillis index serves the
 * range queries. The unique rawHash index drops repeated SMS rows. A null rawHash, as
 * addManualTransaction leaves it, never clashes.
 */
@Entity(tableName = "transactions", indices = [Index("referenceId"), Index("timestampMillis"), Index("rawHash", unique = true)])
data class TransactionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val amount: Double,
    val direction: TransactionDirection,
    val merchantRaw: String,
    val merchantNormalized: String = merchantRaw.trim().lowercase(),
    val categoryId: Long? = null,
    val timestampMillis: Long,
    val source: TransactionSource = TransactionSource.MANUAL,
    val smsConfidence: Double? = null,
    val referenceId: String? = null,
    val isRefund: Boolean = false,
    val rawHash: String? = null,
)

/** [keywords]: comma-separated words that put a merchant in this category. */
@Entity(tableName = "categories")
data class CategoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val keywords: String = "",
    val isDefault: Boolean = false,
)

/** A merchant whose normalised name holds [pattern] goes to [categoryId]. */
@Entity(tableName = "merchant_rules")
data class MerchantRuleEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val pattern: String,
    val categoryId: Long,
    val createdAt: Long = System.currentTimeMillis(),
)

/**
 * Records one category change by the user. oldCategoryId is null when the transaction had no
 * category before.
 */
@Entity(tableName = "corrections")
data class CorrectionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val transactionId: Long,
    val merchantNormalized: String,
    val oldCategoryId: Long?,
    val newCategoryId: Long,
    val timestampMillis: Long = System.currentTimeMillis(),
)

/** [status]: NEW until the user converts (HANDLED) or dismisses (DISMISSED) it. */
@Entity(tableName = "unparsed_messages", indices = [Index("rawHash", unique = true)])
data class UnparsedMessageEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sender: String,
    val body: String,
    val timestampMillis: Long,
    val reason: String,
    val rawHash: String,
    val status: String = "NEW",
    val snoozedUntil: Long = 0,
)

/**
 * Keyed by key alone, so a consent has one row. updatedAt takes its default at construction, so a
 * fresh instance is needed to move it forward.
 */
@Entity(tableName = "consents")
data class ConsentEntity(
    @PrimaryKey val key: String,
    val granted: Boolean,
    val updatedAt: Long = System.currentTimeMillis(),
)

/**
 * stackTrace is null for entries logged without a throwable. level and tag are free text.
 */
@Entity(tableName = "crash_log")
data class CrashLogEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val timestampMillis: Long = System.currentTimeMillis(),
    val level: String,
    val tag: String,
    val message: String,
    val stackTrace: String? = null,
)

/**
 * The money fields default to 0.0 rather than null, so totals over investments can add them up
 * without null checks.
 */
@Entity(tableName = "investments")
data class InvestmentEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val type: InvestmentType,
    val units: Double? = null,
    val schemeCode: String? = null,
    val investedAmount: Double = 0.0,
    val currentValue: Double = 0.0,
    val navUpdatedAt: Long? = null,
)

/**
 * amount is the expense's total; its participants are the split_participants rows whose expenseId
 * equals this id.
 */
@Entity(tableName = "split_expenses")
data class SplitExpenseEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val description: String,
    val amount: Double,
    val timestampMillis: Long,
)

/**
 * The expenseId index serves deleteForExpense and the lookups of one expense's participants.
 */
@Entity(tableName = "split_participants", indices = [Index("expenseId")])
data class SplitParticipantEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val expenseId: Long,
    val name: String,
    val share: Double,
    val settled: Boolean = false,
)

/**
 * The sourceKey index backs existsBySourceKey. read stays false until markRead sets it.
 */
@Entity(tableName = "notifications", indices = [Index("sourceKey")])
data class NotificationEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val type: NotificationType,
    val title: String,
    val body: String,
    val deepLinkRoute: String? = null,
    val sourceKey: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val read: Boolean = false,
)

/** A monthly spending limit for one category. */
@Entity(tableName = "budgets", indices = [Index("categoryId", unique = true)])
data class BudgetEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val categoryId: Long,
    val monthlyLimit: Double,
)

/** A bill due every month on [dueDay]; [lastPaidAt] marks the latest payment. */
@Entity(tableName = "bills")
data class BillEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val amount: Double,
    val dueDay: Int,
    val lastPaidAt: Long? = null,
)

/** A recurring payment found in the transactions. */
@Entity(tableName = "subscriptions", indices = [Index("merchantNormalized", unique = true)])
data class SubscriptionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val merchantNormalized: String,
    val name: String,
    val amount: Double,
    val lastChargedAt: Long,
    val nextExpectedAt: Long,
    val dismissed: Boolean = false,
)

/** A finished month ("yyyy-MM"): the spend forecast at its start against what was spent. */
@Entity(tableName = "forecast_months")
data class ForecastMonthEntity(
    @PrimaryKey val month: String,
    val forecastSpend: Double,
    val actualSpend: Double,
    val recordedAt: Long = System.currentTimeMillis(),
)

/** [priority]: 0 high, 1 medium, 2 low. [billId] links a task made for a bill. */
@Entity(tableName = "tasks")
data class TaskEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val priority: Int = 1,
    val dueAt: Long? = null,
    val done: Boolean = false,
    val completedAt: Long? = null,
    val projectId: Long? = null,
    val billId: Long? = null,
    val createdAt: Long = System.currentTimeMillis(),
)

/**
 * A habit's done days are HabitCheckEntity rows carrying its id.
 */
@Entity(tableName = "habits")
data class HabitEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val createdAt: Long = System.currentTimeMillis(),
)

/** One day ([epochDay]) on which a habit was done. */
@Entity(tableName = "habit_checks", primaryKeys = ["habitId", "epochDay"])
data class HabitCheckEntity(
    val habitId: Long,
    val epochDay: Long,
    val checkedAt: Long = System.currentTimeMillis(),
)

/**
 * progress starts at 0.0 in the same units as target; a null deadline means none was set.
 */
@Entity(tableName = "goals")
data class GoalEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val target: Double,
    val progress: Double = 0.0,
    val deadline: Long? = null,
    val createdAt: Long = System.currentTimeMillis(),
)

/**
 * Tasks join a project through TaskEntity.projectId.
 */
@Entity(tableName = "projects")
data class ProjectEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val description: String = "",
    val createdAt: Long = System.currentTimeMillis(),
)

/** Notes, journal entries and shopping items; [kind] is NOTE, JOURNAL or SHOPPING. */
@Entity(tableName = "notes", indices = [Index("kind")])
data class NoteEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val kind: String,
    val text: String,
    val done: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
)

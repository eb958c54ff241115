/*
 * Enums stored by Room in entity columns under their constant names, which the DAO queries match,
 * as with 'DEBIT'.
 */
package com.sylavo.expensecapture.data.db.entity

enum class TransactionDirection { DEBIT, CREDIT }

enum class TransactionSource { SMS_AUTO, MANUAL, UNPARSED_REVIEW, IMPORT }

enum class InvestmentType { MUTUAL_FUND, STOCK, FIXED_DEPOSIT, GOLD, OTHER }

enum class NotificationType { BUDGET, BILL, SUBSCRIPTION, UNCATEGORIZED, TASK, HABIT, GOAL, MORNING, NIGHT, SMART_SPLIT_ADDED, REMINDER, SYSTEM }

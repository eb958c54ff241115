/*
 * Turns one incoming SMS into a stored transaction. ingest runs the regex parser: a Parsed result
 * goes straight to insertParsed, while an Unparsed one is retried through the AI parser only for
 * institutional-looking senders, and a second failure is saved as an unparsed message.
 * insertParsed skips reference IDs already stored, picks a category, builds the entity and inserts
 * it. Every path that stores no transaction returns null.
 */
package com.sylavo.expensecapture.sms

import com.sylavo.expensecapture.categorization.CategorizationEngine
import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.data.db.entity.TransactionEntity
import com.sylavo.expensecapture.data.db.entity.TransactionSource
import com.sylavo.expensecapture.data.db.entity.UnparsedMessageEntity
import com.sylavo.expensecapture.sms.parser.AiSmsParser
import com.sylavo.expensecapture.sms.parser.ParseResult
import com.sylavo.expensecapture.sms.parser.TransactionParser

/**
 * Shared transaction ingestion logic. Deduplicates by bank reference ID.
 *
 * Regex-unparsed messages get one more shot through [AiSmsParser]; if that
 * also fails, they're stored as unparsed messages.
 */
object TransactionIngestor {

    /**
     * Returns the saved transaction carrying its database id, or null when the message is ignored,
     * comes from a non-institutional sender, cannot be parsed, duplicates a stored reference ID or
     * is not inserted.
     */
    suspend fun ingest(
        db: AppDatabase,
        sender: String,
        body: String,
        timestampMillis: Long,
        parser: TransactionParser = TransactionParser(),
    ): TransactionEntity? {
        // A fresh engine is built on every call from the merchant-rule and category DAOs.
        val categoryEngine = CategorizationEngine(db.merchantRuleDao(), db.categoryDao())

        when (val result = parser.parse(sender, body)) {
            is ParseResult.Parsed -> {
                return insertParsed(db, categoryEngine, timestampMillis, sender, body, result)
            }

            is ParseResult.Unparsed -> {
                // Cheap pre-filter: only send institutional-shaped senders to
                // the AI parser.
                if (!TransactionParser.looksLikeInstitutionalSender(sender)) return null
                // If tryParse yields null, the run block stores the message and returns null from
                // ingest itself; the stored reason is the regex parser's.
                val ai = AiSmsParser.tryParse(body) ?: run {
                    db.unparsedMessageDao().insert(
                        UnparsedMessageEntity(
                            sender = sender, body = body, timestampMillis = timestampMillis,
                            reason = result.reason,
                            rawHash = sender + "::" + body,
                        ),
                    )
                    return null
                }
                // AI results pass through the same dedup and categorization as regex results.
                return insertParsed(db, categoryEngine, timestampMillis, sender, body, ai)
            }

            is ParseResult.Ignored -> return null
        }
    }

    /**
     * The reference-ID check only runs for non-blank IDs, so messages with a null or blank ID
     * always reach the insert.
     */
    private suspend fun insertParsed(
        db: AppDatabase,
        categoryEngine: CategorizationEngine,
        timestampMillis: Long,
        sender: String,
        body: String,
        parsed: ParseResult.Parsed,
    ): TransactionEntity? {
        // Dedup: same reference ID already logged → skip.
        if (!parsed.referenceId.isNullOrBlank()) {
            // Messages without a reference ID are deduplicated by the unique rawHash instead.
            if (db.transactionDao().countByReferenceId(parsed.referenceId) > 0) return null
        }

        val categoryId = categoryEngine.categorize(parsed.merchantRaw, parsed.amount, parsed.direction)
        // merchantNormalized turns "  Cafe ABC " into "cafe abc"; rawHash joins sender and body
        // with "::", the same key built for unparsed messages.
        val entity = TransactionEntity(
            amount = parsed.amount,
            direction = parsed.direction,
            merchantRaw = parsed.merchantRaw,
            merchantNormalized = parsed.merchantRaw.trim().lowercase(),
            categoryId = categoryId,
            timestampMillis = timestampMillis,
            source = TransactionSource.SMS_AUTO,
            smsConfidence = parsed.confidence,
            referenceId = parsed.referenceId,
            isRefund = parsed.isRefund,
            rawHash = sender + "::" + body,
        )
        val id = db.transactionDao().insert(entity)
        // A non-positive id is treated as no row written and yields null.
        return if (id > 0) entity.copy(id = id) else null
    }
}

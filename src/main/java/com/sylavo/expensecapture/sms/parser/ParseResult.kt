package com.sylavo.expensecapture.sms.parser

import com.sylavo.expensecapture.data.db.entity.TransactionDirection

/** What a parser made of one SMS. */
sealed class ParseResult {
    data class Parsed(
        val amount: Double,
        val direction: TransactionDirection,
        val merchantRaw: String,
        val referenceId: String?,
        val isRefund: Boolean,
        val confidence: Double,
    ) : ParseResult()

    /** A money message whose fields could not be read. */
    data class Unparsed(val reason: String) : ParseResult()

    /** Not a transaction: OTP, promotion, balance alert, reminder. */
    data object Ignored : ParseResult()
}

/*
 * Classifies one SMS body with regular expressions. OTP and promotional messages become Ignored;
 * money messages whose verb or amount can't be read become Unparsed; the rest become Parsed with
 * amount, direction, merchant, reference and a confidence. parse collapses whitespace, finds the
 * debit, credit and refund words and the first amount that is not a balance, then picks a
 * direction and extracts the merchant and reference. looksLikeInstitutionalSender checks senders
 * on its own.
 */
package com.sylavo.expensecapture.sms.parser

import com.sylavo.expensecapture.data.db.entity.TransactionDirection

/** Rule-based reader of Indian bank and UPI transaction SMS. */
class TransactionParser {

    fun parse(sender: String, body: String): ParseResult {
        val text = body.replace(Regex("\\s+"), " ").trim()
        val lower = text.lowercase()
        val completed = COMPLETED.containsMatchIn(lower)
        // An OTP word alone gives Ignored, but a completed verb keeps the message, so "Rs 500
        // debited ... do not share OTP" is still parsed.
        if (OTP.containsMatchIn(lower) && !completed) return ParseResult.Ignored
        if (NOT_A_TRANSACTION.containsMatchIn(lower)) return ParseResult.Ignored
        // "credit card" / "debit card" name the instrument, not the direction.
        val verbs = lower.replace(CARD, "card")
        val debitAt = DEBIT.find(verbs)?.range?.first
        val creditAt = CREDIT.find(verbs)?.range?.first
        val isRefund = REFUND.containsMatchIn(lower)
        // Takes the first amount not preceded within 15 characters by "bal". Example: "Avl bal Rs
        // 1,000; Rs 250 spent" yields 250.
        val amount = AMOUNT.findAll(text).firstOrNull { m ->
            !lower.substring(maxOf(0, m.range.first - 15), m.range.first).contains(BALANCE)
        }
        if (debitAt == null && creditAt == null && !isRefund) {
            // Balance-only alerts and other notices carry no transaction verb.
            return if (amount == null || BALANCE in lower) ParseResult.Ignored else ParseResult.Unparsed("no debit or credit word")
        }
        amount ?: return ParseResult.Unparsed("amount not found")
        val value = amount.groupValues[1].replace(",", "").toDoubleOrNull()
        // A masked amount such as "Rs **" matches AMOUNT but is not a number, so it is reported as
        // unreadable.
        if (value == null || value <= 0.0) return ParseResult.Unparsed("amount unreadable: ${amount.value}")
        // A refund always gives CREDIT; otherwise the verb that appears first wins. Example: in
        // "Rs 250 debited from a/c ... credited to X", "debited" comes first, so the result is
        // DEBIT.
        val direction = when {
            isRefund || debitAt == null -> TransactionDirection.CREDIT
            creditAt == null || debitAt < creditAt -> TransactionDirection.DEBIT
            else -> TransactionDirection.CREDIT
        }
        val merchant = merchant(text)
        val reference = REFERENCE.find(text)?.groupValues?.get(1)
        // Ranges from 0.6, with no merchant and no reference, up to 0.95.
        var confidence = 0.95
        if (merchant == null) confidence -= 0.25
        if (reference == null) confidence -= 0.1
        return ParseResult.Parsed(value, direction, merchant ?: "Unknown", reference, isRefund, confidence)
    }

    /**
     * Takes the first MERCHANT capture after at/to/from/towards, trims trailing dots and dashes,
     * and keeps it only if it is longer than one character and does not look like an account.
     * Otherwise it falls back to the VPA handle. Example: "paid to CORNER CAFE via UPI" yields
     * "CORNER CAFE".
     */
    private fun merchant(text: String): String? =
        MERCHANT.findAll(text).map { it.groupValues[1].trim().trimEnd('.', '-') }
            .firstOrNull { it.length > 1 && !NOT_MERCHANT.containsMatchIn(it) }
            ?: VPA.find(text)?.groupValues?.get(1)

    companion object {
        private val OTP = Regex("""\botp\b|one[- ]time password|verification code""")
        private val COMPLETED = Regex("""\b(debited|credited|spent|withdrawn)\b""")
        private val NOT_A_TRANSACTION = Regex(
            """\b(offer|pre-?approved|apply now|win|voucher|discount|is due|due on|due by|will be debited|has requested|requested money|reminder)\b"""
        )
        private val CARD = Regex("""\b(credit|debit) card""")
        private val DEBIT = Regex("""\b(debited|debit|spent|paid|sent|withdrawn|withdrawal|purchase[d]?|deducted|dr)\b""")
        private val CREDIT = Regex("""\b(credited|credit|received|deposited|cr)\b""")
        private val REFUND = Regex("""\b(refund|refunded|reversed|reversal)\b""")
        // The lookbehind stops "rs" from matching inside a word such as "yours". The capture also
        // accepts masked runs such as "xx,xxx".
        private val AMOUNT = Regex("""(?<![a-z])(?:rs\.?|inr|₹)\s*([0-9][0-9,]*(?:\.\d+)?|[*x#][*x#,.]*)""", RegexOption.IGNORE_CASE)
        private const val BALANCE = "bal"
        private val MERCHANT = Regex(
            """\b(?:at|to|from|towards)\s+(?:vpa\s*:?\s*)?([A-Za-z0-9@&'._*\- ]+?)(?=\s+(?:on|via|ref|upi|using|for|dated|avl|avbl|bal|not|info|is|has|was|from|to|at|by|and|with|credited|debited|sent|paid|received)\b|[,;:()]|\.\s|\.?$)""",
            RegexOption.IGNORE_CASE,
        )
        private val NOT_MERCHANT = Regex("""^(your|a/?c\b|acct|account|card|xx|\*|rs\b|inr|mobile|\d)|a/c""", RegexOption.IGNORE_CASE)
        private val VPA = Regex("""vpa\s*:?\s*([\w.\-]+@\w+)""", RegexOption.IGNORE_CASE)
        private val REFERENCE = Regex(
            """\b(?:upi\s*ref(?:erence)?|ref(?:erence)?|txn\s*id|transaction\s*id|utr|rrn|upi)(?:\s*no\.?|\s*number)?\s*[:.#-]?\s*([A-Za-z0-9]*\d[A-Za-z0-9]{5,})""",
            RegexOption.IGNORE_CASE,
        )
        // An optional two-letter prefix with a dash, then 3 to 9 letters or digits, then an
        // optional dash and one letter. Numbers with "+" or ten digits never match, and the letter
        // check rejects all-digit codes such as "56767".
        private val HEADER = Regex("""^([A-Za-z]{2}-)?[A-Za-z0-9]{3,9}(-[A-Za-z])?$""")

        /** Header-style senders such as VM-HDFCBK, not phone numbers. */
        fun looksLikeInstitutionalSender(sender: String): Boolean =
            HEADER.matches(sender.trim()) && sender.any { it.isLetter() }
    }
}

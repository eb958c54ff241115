/*
 * Feeds sample bank messages to TransactionParser and compares each result with an expected
 * ParseResult: Parsed with amount, direction, merchant, reference, refund flag and confidence;
 * Ignored for OTPs, offers, bill reminders and balance alerts; Unparsed for money messages it
 * cannot read. It also checks the sender test and that the AI fallback returns null.
 */
package com.sylavo.expensecapture.sms

import com.sylavo.expensecapture.data.db.entity.TransactionDirection.CREDIT
import com.sylavo.expensecapture.data.db.entity.TransactionDirection.DEBIT
import com.sylavo.expensecapture.sms.parser.AiSmsParser
import com.sylavo.expensecapture.sms.parser.ParseResult.Ignored
import com.sylavo.expensecapture.sms.parser.ParseResult.Parsed
import com.sylavo.expensecapture.sms.parser.ParseResult.Unparsed
import com.sylavo.expensecapture.sms.parser.TransactionParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TransactionParserTest {
    @Test
    fun readsDebitsCreditsRefundsAndSkipsTheRest() {
        val p = TransactionParser()
        mapOf(
            "Rs.1,250.50 spent on Credit Card XX1234 at SWIGGY on 12-01-24. Avl bal Rs 45,000. Ref 412345678901" to
                Parsed(1250.5, DEBIT, "SWIGGY", "412345678901", false, 0.95),
            "Sent Rs.500.00 From HDFC Bank A/C *1234 To ZOMATO LTD On 12/01/24 Ref 401234567890" to
                Parsed(500.0, DEBIT, "ZOMATO LTD", "401234567890", false, 0.95),
            "A/c XX5678 debited for INR 2,000 and credited to VPA rahul@okaxis (UPI Ref No 312345678901)" to
                Parsed(2000.0, DEBIT, "rahul@okaxis", "312345678901", false, 0.95),
            "Rs 1,00,000 credited to A/c XX1234 from ACME PAYROLL via NEFT. Txn ID: N12345678" to
                Parsed(100000.0, CREDIT, "ACME PAYROLL", "N12345678", false, 0.95),
            "Refund of ₹499 from AMAZON credited to your A/c XX1234" to Parsed(499.0, CREDIT, "AMAZON", null, true, 0.85),
            "INR 300 debited from A/c XX1234" to Parsed(300.0, DEBIT, "Unknown", null, false, 0.6),
            "123456 is your OTP for txn of Rs 5,000 at AMAZON. Do not share it." to Ignored,
            "Get a pre-approved personal loan of Rs 5,00,000! Apply now" to Ignored,
            "Your credit card bill of Rs 8,000 is due on 05-02-24" to Ignored,
            "Avl Bal in A/c XX1234 is Rs 12,345.67 as on 12-01-24" to Ignored,
        ).forEach { (sms, expected) ->
            val got = p.parse("VM-HDFCBK", sms)
            // Confidence is rounded to two places before comparing, so small floating-point
            // differences do not fail the equality check. The message text is the assertion label.
            if (got is Parsed) assertEquals(sms, expected, got.copy(confidence = Math.round(got.confidence * 100) / 100.0))
            else assertEquals(sms, expected, got)
        }
        // Money messages it cannot read are Unparsed with a reason.
        listOf("A/c XX1234 is debited with INR ***.** on 12-01-24", "A/c XX1234 debited on 12-01-24", "Txn of Rs 900 at FLIPKART")
            .forEach { assertTrue(it, p.parse("VM-HDFCBK", it) is Unparsed) }
        // Header-style senders count as institutional, a plain phone number does not.
        assertEquals(listOf(true, true, false), listOf("VM-HDFCBK", "AX-SBIUPI-S", "+919876543210").map(TransactionParser::looksLikeInstitutionalSender))
        // With the placeholder key the AI fallback makes no call.
        assertNull(runBlocking { AiSmsParser.tryParse("Rs 10 paid") })
    }
}

package com.sylavo.expensecapture.sms

import com.sylavo.expensecapture.data.db.entity.TransactionDirection.CREDIT
import com.sylavo.expensecapture.data.db.entity.TransactionDirection.DEBIT
import com.sylavo.expensecapture.sms.parser.AiSmsParser
import com.sylavo.expensecapture.sms.parser.ParseResult
import com.sylavo.expensecapture.sms.parser.TransactionParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TransactionParserTest {
    private val parser = TransactionParser()
    private fun parsed(body: String) = parser.parse("VM-HDFCBK", body) as ParseResult.Parsed

    @Test
    fun readsDebitsCreditsRefundsAndSkipsTheRest() {
        // Debits: amount with commas, payee after at/to/VPA, reference, balance amount skipped.
        parsed("Rs.1,250.50 spent on HDFC Bank Credit Card XX1234 at SWIGGY on 12-01-24. Avl bal Rs 45,000. Ref 412345678901").run {
            assertEquals(listOf(1250.5, DEBIT, "SWIGGY", "412345678901", false), listOf(amount, direction, merchantRaw, referenceId, isRefund))
        }
        parsed("Sent Rs.500.00 From HDFC Bank A/C *1234 To ZOMATO LTD On 12/01/24 Ref 401234567890").run {
            assertEquals(listOf(500.0, DEBIT, "ZOMATO LTD", "401234567890"), listOf(amount, direction, merchantRaw, referenceId))
        }
        parsed("Your a/c no. XX5678 is debited for INR 2,000 and credited to VPA rahul@okaxis (UPI Ref No 312345678901)").run {
            assertEquals(listOf(2000.0, DEBIT, "rahul@okaxis", "312345678901"), listOf(amount, direction, merchantRaw, referenceId))
        }
        // Credits.
        parsed("Rs 1,00,000 credited to A/c XX1234 from ACME PAYROLL via NEFT. Txn ID: N12345678").run {
            assertEquals(listOf(100000.0, CREDIT, "ACME PAYROLL", "N12345678"), listOf(amount, direction, merchantRaw, referenceId))
        }
        parsed("₹750 received from Priya on Google Pay").run { assertEquals(listOf(750.0, CREDIT, "Priya"), listOf(amount, direction, merchantRaw)) }
        // Refund: a credit, flagged.
        parsed("Refund of Rs 499 from AMAZON credited to your A/c XX1234. UPI Ref 223344556677").run {
            assertEquals(listOf(499.0, CREDIT, "AMAZON", true), listOf(amount, direction, merchantRaw, isRefund))
        }
        // Without a payee or reference the confidence drops.
        parsed("INR 300 debited from A/c XX1234").run { assertEquals("Unknown", merchantRaw); assertTrue(confidence < 0.7f) }
        // OTPs, promotions, reminders and balance-only alerts are ignored.
        listOf(
            "123456 is your OTP for txn of Rs 5,000 at AMAZON. Do not share it with anyone.",
            "Your one-time password is 4321 for payment of INR 200",
            "Get a pre-approved personal loan of Rs 5,00,000! Apply now",
            "Your credit card bill of Rs 8,000 is due on 05-02-24",
            "Avl Bal in A/c XX1234 is Rs 12,345.67 as on 12-01-24",
            "Hello, are we meeting tomorrow?",
        ).forEach { assertEquals(it, ParseResult.Ignored, parser.parse("AX-HDFCBK", it)) }
        // Money messages it cannot read are Unparsed with a reason.
        listOf(
            "Your A/c XX1234 is debited with INR ***.** on 12-01-24",
            "A/c XX1234 debited on 12-01-24. Call us if not you",
            "Transaction of Rs 900 at FLIPKART on 12-01-24",
        ).forEach { assertTrue(it, parser.parse("AX-HDFCBK", it) is ParseResult.Unparsed) }
        assertTrue(TransactionParser.looksLikeInstitutionalSender("VM-HDFCBK"))
        assertTrue(TransactionParser.looksLikeInstitutionalSender("AX-SBIUPI-S"))
        assertFalse(TransactionParser.looksLikeInstitutionalSender("+919876543210"))
        assertFalse(TransactionParser.looksLikeInstitutionalSender("9876543210"))
        // With the placeholder key the AI fallback makes no call.
        assertNull(runBlocking { AiSmsParser.tryParse("Rs 10 paid") })
    }
}

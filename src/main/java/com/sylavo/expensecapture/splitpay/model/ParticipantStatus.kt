/*
 * The payment state of a share; in the shown filters only CONFIRMED counts as settled.
 */
package com.sylavo.expensecapture.splitpay.model

enum class ParticipantStatus { PENDING, CLAIMED_PAID, PAID_VIA_UPI, CONFIRMED }

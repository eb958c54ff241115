package com.sylavo.expensecapture.splitpay.model

/** A bill paid by one user ([payerId]) and shared out among participants. */
data class SmartSplit(
    val id: String = "",
    val description: String = "",
    val totalAmount: Double = 0.0,
    val payerId: String = "",
    val payerName: String = "",
    val payerUpiId: String = "",
    val createdAt: Long = 0,
    val updatedAt: Long = 0,
)

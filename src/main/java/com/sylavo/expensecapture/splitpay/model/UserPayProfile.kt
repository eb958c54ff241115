package com.sylavo.expensecapture.splitpay.model

/** A signed-in user's profile in `users`: found by phone when splitting, and the UPI id they are paid on. */
data class UserPayProfile(
    val uid: String = "",
    val name: String = "",
    val email: String = "",
    val phone: String = "",
    val upiId: String = "",
)

package com.sylavo.expensecapture.family.data

/** Result of an authentication operation. */
data class AuthResult(
    val success: Boolean,
    val errorMessage: String? = null,
)

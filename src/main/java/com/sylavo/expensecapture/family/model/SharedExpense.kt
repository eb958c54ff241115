/*
 * One shared family cost with its amount and the user who paid it.
 */
package com.sylavo.expensecapture.family.model

data class SharedExpense(
    val id: String = "",
    val familyId: String = "",
    val description: String = "",
    val amount: Double = 0.0,
    val paidByUserId: String = "",
    val createdAt: Long = 0,
)

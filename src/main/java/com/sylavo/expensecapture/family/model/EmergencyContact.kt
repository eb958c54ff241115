/*
 * Emergency contact record; its all-default fields give Firestore a no-argument constructor.
 */
package com.sylavo.expensecapture.family.model

data class EmergencyContact(
    val id: String = "",
    val familyId: String = "",
    val name: String = "",
    val phone: String = "",
    val relationship: String = "",
    val createdAt: Long = 0,
)

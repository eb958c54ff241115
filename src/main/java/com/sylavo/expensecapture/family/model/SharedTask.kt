/*
 * A family task; assignedToUserId stays null when nobody is assigned, and completed starts false.
 */
package com.sylavo.expensecapture.family.model

data class SharedTask(
    val id: String = "",
    val familyId: String = "",
    val title: String = "",
    val assignedToUserId: String? = null,
    val createdByUserId: String = "",
    val createdAt: Long = 0,
    val completed: Boolean = false,
)

package com.sylavo.expensecapture.family.model

/** One entry of a family's event stream (the activity feed). */
data class FamilyEvent(
    val id: String = "",
    val familyId: String = "",
    val type: String = "",
    val actorId: String = "",
    val actorName: String = "",
    val timestamp: Long = 0,
    val data: Map<String, String> = emptyMap(),
)

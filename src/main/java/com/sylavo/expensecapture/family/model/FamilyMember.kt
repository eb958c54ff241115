package com.sylavo.expensecapture.family.model

/** A user's membership of one family; it carries the family's name for the user's family list. */
data class FamilyMember(
    val familyId: String = "",
    val familyName: String = "",
    val userId: String = "",
    val displayName: String = "",
    val role: FamilyRole = FamilyRole.MEMBER,
    val permissions: PermissionSet = PermissionSet(),
    val joinedAt: Long = 0,
)

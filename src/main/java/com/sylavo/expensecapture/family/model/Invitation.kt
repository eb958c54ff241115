package com.sylavo.expensecapture.family.model

/** An invite to a family, joined with [inviteCode]; [acceptedBy] is set once a user joins with it. */
data class Invitation(
    val id: String = "",
    val familyId: String = "",
    val inviteCode: String = "",
    val invitedBy: String = "",
    val recipientPhoneDigits: String = "",
    val proposedRole: FamilyRole = FamilyRole.MEMBER,
    val createdAt: Long = 0,
    val acceptedBy: String? = null,
)

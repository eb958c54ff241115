package com.sylavo.expensecapture.splitpay.model

/** One person's share of a split; [participantUserId] is null for a guest without the app. */
data class SmartSplitParticipant(
    val id: String = "",
    val splitId: String = "",
    val displayName: String = "",
    val phone: String = "",
    val participantUserId: String? = null,
    val isGuest: Boolean = false,
    val shareAmount: Double = 0.0,
    val status: ParticipantStatus = ParticipantStatus.PENDING,
    val payerName: String = "",
    val splitDescription: String = "",
)

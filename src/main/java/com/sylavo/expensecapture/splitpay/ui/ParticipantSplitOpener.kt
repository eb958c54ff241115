/*
 * Builds a no-argument click callback that opens the participant's split by its splitId.
 */
package com.sylavo.expensecapture.splitpay.ui

import com.sylavo.expensecapture.splitpay.model.SmartSplitParticipant

internal fun participantSplitOpener(
    onOpenSplit: (String) -> Unit,
    participant: SmartSplitParticipant
): () -> Unit = { onOpenSplit(participant.splitId) }

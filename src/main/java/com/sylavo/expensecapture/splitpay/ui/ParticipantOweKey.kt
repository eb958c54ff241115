package com.sylavo.expensecapture.splitpay.ui

import com.sylavo.expensecapture.splitpay.model.SmartSplitParticipant

// List item key for a participant entry the user owes.
internal val participantOweKey: (SmartSplitParticipant) -> String = { "owe-" + it.id }

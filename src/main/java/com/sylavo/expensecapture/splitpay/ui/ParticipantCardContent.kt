/*
 * Renders one participant's debt card: a header naming who is owed and for which split, then a row
 * pairing the formatted share with a status hint.
 */
package com.sylavo.expensecapture.splitpay.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.splitpay.model.ParticipantStatus
import com.sylavo.expensecapture.splitpay.model.SmartSplitParticipant

/**
 * Has a ColumnScope receiver, so it is invoked inside an existing Column.
 */
internal val participantCardContent: @Composable ColumnScope.(SmartSplitParticipant) -> Unit = @Composable { participant ->
    Column(Modifier.padding(16.dp)) {
        // A blank payer name becomes "Someone" and a blank description is dropped, so a blank name
        // with "Dinner" gives "To Someone - Dinner".
        Text(text = "To ${participant.payerName.ifBlank { "Someone" }}${participant.splitDescription.takeIf { it.isNotBlank() }?.let { " - $it" }.orEmpty()}", style = MaterialTheme.typography.bodyLarge)
        Spacer(Modifier.height(4.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // Formats with the default locale: 12.5 shows as "₹12.50", though the decimal
            // separator can differ.
            Text("₹${"%.2f".format(participant.shareAmount)}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            // Only CLAIMED_PAID shows the waiting hint; any other status asks the user to tap to
            // settle.
            Text(if (participant.status == ParticipantStatus.CLAIMED_PAID) "Waiting for confirmation" else "Tap to settle up", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/*
 * Compose pieces for the split detail list. SmartSplitHeaderItem shows the total and who paid.
 * ParticipantCard shows one share, with buttons that depend on the viewer's role and the share's
 * status. UpiPay builds the intent that a UPI app opens to pay a share. The card only fires
 * callbacks; the caller decides what each tap does.
 */
package com.sylavo.expensecapture.splitpay.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.splitpay.model.ParticipantStatus
import com.sylavo.expensecapture.splitpay.model.SmartSplit
import com.sylavo.expensecapture.splitpay.model.SmartSplitParticipant
import com.sylavo.expensecapture.ui.common.rupees
import com.sylavo.expensecapture.ui.theme.amountBody
import java.util.Locale

object UpiPay {
    /** A `upi://pay` intent that a UPI app opens with the payee, amount and note filled in. */
    fun payIntent(upiId: String, name: String, amount: Double, note: String) = Intent(
        Intent.ACTION_VIEW,
        Uri.Builder().scheme("upi").authority("pay")
            .appendQueryParameter("pa", upiId).appendQueryParameter("pn", name)
            .appendQueryParameter("am", String.format(Locale.US, "%.2f", amount))
            .appendQueryParameter("cu", "INR").appendQueryParameter("tn", note).build(),
    )
}

@Composable
fun SmartSplitHeaderItem(split: SmartSplit, isPayer: Boolean) = Column {
    Text(split.description, style = MaterialTheme.typography.titleLarge)
    Text(rupees(split.totalAmount), style = amountBody)
    // A blank payer name shows as "Someone".
    Text(if (isPayer) "You paid" else "Paid by ${split.payerName.ifBlank { "Someone" }}")
}

/** A participant's share and status, with the actions open to the viewer. */
@Composable
fun ParticipantCard(
    participant: SmartSplitParticipant,
    isMe: Boolean,
    isPayer: Boolean,
    hasAttemptedUpi: Boolean,
    onUpiPayTap: () -> Unit,
    onPayNow: () -> Unit,
    onMarkPaid: () -> Unit,
    onSharePayLink: () -> Unit,
) = Card {
    Column(Modifier.padding(16.dp)) {
        Text(participant.displayName + if (isMe) " (you)" else "", style = MaterialTheme.typography.titleMedium)
        Text(rupees(participant.shareAmount), style = amountBody)
        // Shows the status as lowercase words, for example CLAIMED_PAID as "claimed paid".
        Text(participant.status.name.lowercase().replace('_', ' '), style = MaterialTheme.typography.bodySmall)
        // A CONFIRMED share shows no buttons.
        val open = participant.status != ParticipantStatus.CONFIRMED
        Row {
            if (open && isMe && !isPayer) {
                Button(onClick = onUpiPayTap) { Text("Pay via UPI") }
                if (hasAttemptedUpi) OutlinedButton(onClick = onPayNow) { Text("I've paid") }
            }
            // The payer sees both actions on every open share, including their own if it is
            // listed.
            if (open && isPayer) {
                TextButton(onClick = onMarkPaid) { Text("Mark paid") }
                TextButton(onClick = onSharePayLink) { Text("Share pay link") }
            }
        }
    }
}

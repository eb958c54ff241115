/*
 * Lays out one padded row with an "Invite code" label above the invitation's code on the left and
 * a copy button on the right. The button's click handler is a CopyInviteCodeAction built from the
 * given clipboard and invitation.
 */
package com.sylavo.expensecapture.family.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.family.model.Invitation

@Composable
internal fun InviteCodeCardContent(
    invitation: Invitation,
    clipboard: ClipboardManager,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.weight(1f),
        ) {
            Text(
                text = "Invite code",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                text = invitation.inviteCode,
                style = MaterialTheme.typography.headlineSmall,
            )
        }
        // The action is rebuilt each time this composes, so it holds the invitation passed in.
        IconButton(
            onClick = CopyInviteCodeAction(clipboard = clipboard, invitation = invitation),
            content = { CopyInviteCodeIcon() },
        )
    }
}

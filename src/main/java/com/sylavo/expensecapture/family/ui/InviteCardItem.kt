/*
 * Shows the invite code content inside a full-width card with 20 dp rounded corners and the shared
 * card surface color. The invitation and clipboard are passed unchanged to InviteCodeCardContent.
 */
package com.sylavo.expensecapture.family.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.family.model.Invitation
import com.sylavo.expensecapture.ui.common.cardSurfaceColor

@Composable
internal fun InviteCardItem(
    invitation: Invitation,
    clipboard: ClipboardManager,
) {
    // fillMaxWidth makes the card span the whole list row, not just the width of its content.
    Card(
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = cardSurfaceColor()),
        modifier = Modifier
            .fillMaxWidth(),
        content = {
            InviteCodeCardContent(invitation = invitation, clipboard = clipboard)
        },
    )
}

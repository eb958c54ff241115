/*
 * Shared Compose pieces for the app's screens: a rupee formatter, the card background, a round
 * icon badge, two card layouts, a radio-style category picker and a name-to-colour mapping.
 * AccentInfoCard draws its icon with IconBadge, filling the badge with its accent at 15% alpha,
 * which is the same alpha CategoryVisuals gives its badge colours. Both card layouts take their
 * container colour from cardSurfaceColor, so they follow the theme's surfaceVariant.
 */
package com.sylavo.expensecapture.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.data.db.entity.CategoryEntity
import kotlin.math.abs

/** A money amount in rupees with two decimals. */
fun rupees(amount: Double) = "₹%.2f".format(amount)

/** Background of the app's content cards. */
@Composable
fun cardSurfaceColor(): Color = MaterialTheme.colorScheme.surfaceVariant

/** An icon on a round coloured badge. */
@Composable
fun IconBadge(icon: ImageVector, tint: Color, container: Color, modifier: Modifier = Modifier) {
    // A 20dp icon centred in a 36dp circle leaves 8dp of badge on each side.
    Box(modifier.size(36.dp).background(container, CircleShape), contentAlignment = Alignment.Center) {
        // The icon has no content description: it is decorative, and the text beside it carries
        // the meaning.
        Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(20.dp))
    }
}

/** A card with an accent-coloured icon, a message, optional supporting text and trailing controls. */
@Composable
fun AccentInfoCard(
    icon: ImageVector,
    accent: Color,
    message: String,
    supporting: String? = null,
    modifier: Modifier = Modifier,
    trailing: (@Composable ColumnScope.() -> Unit)? = null,
) {
    Card(modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = cardSurfaceColor())) {
        Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The badge uses the accent as its tint, with the same colour at 15% alpha as its
            // fill.
            IconBadge(icon, accent, accent.copy(alpha = 0.15f))
            // weight(1f) gives the texts the width left after the badge and the 12dp gap, so long
            // messages wrap instead of pushing the row wider.
            Column(Modifier.weight(1f)) {
                Text(message, style = MaterialTheme.typography.titleSmall)
                supporting?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                // trailing runs with this Column as its receiver, so its controls stack under the
                // texts. Nothing is drawn when it is null.
                trailing?.invoke(this)
            }
        }
    }
}

/** A tappable tile with an icon over a label. */
@Composable
fun ActionTile(icon: ImageVector, label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // clickable is added to the caller's modifier on the Card, so the whole tile takes the tap.
    Card(modifier.clickable(onClick = onClick), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = cardSurfaceColor())) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The icon is decorative, because the label below names the action.
            Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Text(label, style = MaterialTheme.typography.labelLarge)
        }
    }
}

/** A scrollable single choice among [categories]. */
@Composable
fun CategoryPicker(categories: List<CategoryEntity>, selectedId: Long?, onSelect: (Long) -> Unit) {
    // Caps the picker at 240dp and scrolls inside it, so a long category list does not grow past
    // that height.
    Column(Modifier.heightIn(max = 240.dp).verticalScroll(rememberScrollState())) {
        categories.forEach { c ->
            Row(Modifier.fillMaxWidth().selectable(c.id == selectedId) { onSelect(c.id) }) {
                // The radio's own click handler is null, so taps are handled only by the row. A
                // null selectedId leaves every radio off.
                RadioButton(c.id == selectedId, null)
                Text(c.name)
            }
        }
    }
}

/** Stable colours for a category or merchant name: (icon tint, badge background). */
object CategoryVisuals {
    /**
     * Eight tints; a name always maps to one of them.
     */
    private val palette = listOf(
        Color(0xFF1E88E5), Color(0xFF43A047), Color(0xFFE53935), Color(0xFF8E24AA),
        Color(0xFFFB8C00), Color(0xFF00897B), Color(0xFF6D4C41), Color(0xFF3949AB),
    )

    fun colorPairFor(name: String): Pair<Color, Color> {
        // Lowercasing first gives names that differ only in case the same colour. The index is the
        // hash's absolute value modulo 8, so a lowercased hash of 10 picks index 2.
        val tint = palette[abs(name.lowercase().hashCode()) % palette.size]
        // Returns the tint first, then the same colour at 15% alpha for the badge background.
        return tint to tint.copy(alpha = 0.15f)
    }
}

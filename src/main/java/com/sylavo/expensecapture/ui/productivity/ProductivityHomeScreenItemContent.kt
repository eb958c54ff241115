/*
 * Lays out five navigation tiles in a grid of three rows and two columns, where each tile hands
 * its click to one of the caller's callbacks and holds no state of its own. Each tile gets an
 * icon, a tint and container colour from the current Material theme, and a label from string
 * resources.
 */
package com.sylavo.expensecapture.ui.productivity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Timeline
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.R

/**
 * As an extension on LazyItemScope, this can only be called from inside a lazy list item's content
 * block.
 */
@Composable
internal fun LazyItemScope.ProductivityHomeScreenItemContent(
    onOpenTimeline: () -> Unit,
    onOpenProjects: () -> Unit,
    onOpenJournal: () -> Unit,
    onOpenShopping: () -> Unit,
    onOpenReview: () -> Unit,
) {
    // The 12dp gap between rows matches the 12dp gap inside each row, so the tiles sit on an even
    // grid.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Top alignment keeps paired tiles level at their top edges if one grows taller, for
        // example when a long label wraps.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each tile in a row has weight 1, so they split the width left after the 12dp gap
            // equally: a 360dp row gives each tile 174dp.
            ExploreTile(
                icon = Icons.Filled.Timeline,
                tint = MaterialTheme.colorScheme.tertiary,
                container = MaterialTheme.colorScheme.tertiaryContainer,
                label = stringResource(R.string.prod_timeline),
                onClick = onOpenTimeline,
                modifier = Modifier.weight(1f),
            )
            ExploreTile(
                icon = Icons.Filled.Folder,
                tint = MaterialTheme.colorScheme.secondary,
                container = MaterialTheme.colorScheme.secondaryContainer,
                label = stringResource(R.string.prod_projects),
                onClick = onOpenProjects,
                modifier = Modifier.weight(1f),
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // This row swaps the colour order of the row above, which gives the two upper rows a
            // checkerboard of tertiary and secondary colours.
            ExploreTile(
                icon = Icons.Filled.MenuBook,
                tint = MaterialTheme.colorScheme.secondary,
                container = MaterialTheme.colorScheme.secondaryContainer,
                label = stringResource(R.string.prod_journal),
                onClick = onOpenJournal,
                modifier = Modifier.weight(1f),
            )
            ExploreTile(
                icon = Icons.Filled.ShoppingCart,
                tint = MaterialTheme.colorScheme.tertiary,
                container = MaterialTheme.colorScheme.tertiaryContainer,
                label = stringResource(R.string.prod_shopping),
                onClick = onOpenShopping,
                modifier = Modifier.weight(1f),
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The review tile uses the outline tint on surfaceVariant, so it stands apart from the
            // four coloured tiles above.
            ExploreTile(
                icon = Icons.Filled.Assessment,
                tint = MaterialTheme.colorScheme.outline,
                container = MaterialTheme.colorScheme.surfaceVariant,
                label = stringResource(R.string.prod_review),
                onClick = onOpenReview,
                modifier = Modifier.weight(1f),
            )
            // The spacer takes the second weight share, so the lone review tile stays the same
            // width as the tiles above instead of filling the whole row.
            Spacer(Modifier.weight(1f))
        }
    }
}

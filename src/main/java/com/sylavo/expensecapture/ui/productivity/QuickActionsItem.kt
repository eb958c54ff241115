/*
 * Renders a two-by-two grid of quick-action tiles, each passing its click to one of four callbacks
 * given at construction. Content lays out two rows and binds each tile to an icon, a string
 * resource label and its callback. No state is kept; every click goes straight to the caller's
 * lambda.
 */
package com.sylavo.expensecapture.ui.productivity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material.icons.filled.NoteAdd
import androidx.compose.material.icons.filled.PlaylistAdd
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.R
import com.sylavo.expensecapture.ui.common.ActionTile

/**
 * Each callback runs unchanged when its tile is clicked; the class adds no navigation or state of
 * its own.
 */
class QuickActionsItem(
    private val onOpenLedger: () -> Unit,
    private val onOpenNotes: () -> Unit,
    private val onOpenHabits: () -> Unit,
    private val onOpenTasks: () -> Unit,
) {
    /**
     * As an extension on LazyItemScope, Content can be called only inside a lazy list item block,
     * e.g. item { with(quickActions) { Content() } }.
     */
    @Composable
    fun LazyItemScope.Content() {
                // The 12dp gap between rows matches the 12dp gap between tiles, so the grid
                // spacing is even.
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Giving both tiles in a row weight(1f) splits the width left after the
                        // 12dp gap equally; a 312dp row gives each tile 150dp.
                        ActionTile(
                            icon = Icons.Filled.Receipt,
                            label = stringResource(R.string.home_qa_add_expense),
                            onClick = onOpenLedger,
                            modifier = Modifier.weight(1f),
                        )
                        ActionTile(
                            icon = Icons.Filled.NoteAdd,
                            label = stringResource(R.string.prod_create_note),
                            onClick = onOpenNotes,
                            modifier = Modifier.weight(1f),
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        ActionTile(
                            icon = Icons.Filled.PlaylistAdd,
                            label = stringResource(R.string.prod_add_habit),
                            onClick = onOpenHabits,
                            modifier = Modifier.weight(1f),
                        )
                        // Labels are read from string resources during composition, so they follow
                        // the current locale.
                        ActionTile(
                            icon = Icons.Filled.CheckBoxOutlineBlank,
                            label = stringResource(R.string.prod_add_task),
                            onClick = onOpenTasks,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
        }
}

/*
 * Lets the user choose which home sections show and in what order, saving each change at once. The
 * visible order is read from Prefs into remembered state. The hidden sections are the HomeSection
 * entries missing from that order, and both are handed to the list builder with the state.
 * DashboardSectionRow draws one section with up and down arrows and a visibility switch.
 * persistOrder writes an order back to Prefs.
 */
package com.sylavo.expensecapture.ui.home

import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.R
import com.sylavo.expensecapture.ui.ledger.ScreenScaffold
import com.sylavo.expensecapture.util.Prefs

/**
 * Stores the visible sections in the given order; sections left out count as hidden.
 */
internal fun persistOrder(context: Context, order: List<HomeSection>) = Prefs.setHomeSectionOrder(context, order)

/**
 * A null move callback disables that arrow, so a caller can pass null at the top or the bottom of
 * the list.
 */
@Composable
internal fun DashboardSectionRow(
    section: HomeSection, visible: Boolean, onToggle: () -> Unit, onMoveUp: (() -> Unit)?, onMoveDown: (() -> Unit)?,
) = Row(verticalAlignment = Alignment.CenterVertically) {
    // Turns the enum name into a label: a name such as SOME_SECTION becomes "Some section".
    val label = section.name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }
    Text(label, Modifier.weight(1f))
    IconButton(DashboardSectionRowMoveUp(onMoveUp), enabled = onMoveUp != null) { Icon(Icons.Filled.ArrowUpward, "Move up") }
    IconButton(DashboardSectionRowMoveDown(onMoveDown), enabled = onMoveDown != null) { Icon(Icons.Filled.ArrowDownward, "Move down") }
    // The switch gets the section label as its accessibility description, since it has no visible
    // text of its own.
    Switch(visible, DashboardSectionRowToggle(onToggle), Modifier.semantics { contentDescription = label })
}

/** Shows, hides and reorders the home sections; each change is saved at once. */
@Composable
fun DashboardCustomizeScreen(app: App, onBack: () -> Unit) {
    // Read from Prefs once; remember keeps it for as long as the screen is in composition.
    val order = remember { mutableStateOf(Prefs.getHomeSectionOrder(app)) }
    ScreenScaffold(stringResource(R.string.home_customize_dashboard), onBack) { p ->
        LazyColumn(
            Modifier.padding(p).padding(horizontal = 16.dp),
            // hidden is worked out as the list is built, from the same order that the list reads
            content = { DashboardCustomizeScreenLazyColumn(HomeSection.entries - order.value.toSet(), order, app)(this) },
        )
    }
}

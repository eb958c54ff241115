/*
 * Fills a dropdown column with one item per family role except OWNER, and hands each item's click
 * action the shared role and expanded states.
 */
package com.sylavo.expensecapture.family.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.sylavo.expensecapture.family.model.FamilyRole

internal class ManageMemberRoleMenu(
    private val role: MutableState<FamilyRole>,
    private val roleExpanded: MutableState<Boolean>
) {
    @Composable
    fun ColumnScope.Content() {
        // OWNER is filtered out so it cannot be picked from this menu; the other entries keep
        // their enum order.
        FamilyRole.entries.filter { it != FamilyRole.OWNER }.forEach { option ->
            DropdownMenuItem(
                text = { RoleMenuItemText(option) },
                onClick = remember(option) { RoleSelectAction(option, role, roleExpanded) })
        }
    }
}

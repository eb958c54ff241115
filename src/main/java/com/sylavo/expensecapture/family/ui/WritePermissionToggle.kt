/*
 * Serves as a Boolean callback that turns the write flag on or off in a shared permission state.
 */
package com.sylavo.expensecapture.family.ui

import androidx.compose.runtime.MutableState
import com.sylavo.expensecapture.family.model.PermissionSet

internal class WritePermissionToggle(private val permissions: MutableState<PermissionSet>) :
    (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Copying changes only write and keeps every other flag as it was.
        setManageMemberDialogPermissions(
            permissions,
            manageMemberDialogPermissions(permissions).copy(write = enabled)
        )
    }
}

package com.sylavo.expensecapture.ui.profile

import androidx.compose.runtime.MutableState

/** Confirm delete all data; calls deleteAllData, then hides the dialog. */
internal class DeleteAllDataConfirmAction(
    private val viewModel: ProfileViewModel,
    private val onDataDeleted: () -> Unit,
    private val showDeleteConfirm: MutableState<Boolean>
) : () -> Unit {

    override operator fun invoke() {
        viewModel.deleteAllData(DataDeletedAction(onDataDeleted))
        // Hidden once deleteAllData returns; onDataDeleted runs only if deleteAllData invokes it.
        showDeleteConfirm.value = false
    }
}

/*
 * Callback that adds a task from the typed title, then closes the add dialog.
 */
package com.sylavo.expensecapture.ui.projects

import androidx.compose.runtime.MutableState

internal class AddTaskAction(
    private val viewModel: ProjectDetailViewModel,
    private val titleState: MutableState<String>,
    private val showAddDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        viewModel.addTask(titleState.value)
        // Hidden only after addTask returns, so the dialog stays open if it throws.
        showAddDialogState.value = false
    }
}

/*
 * One-argument callback that writes each new text value into the shared title state.
 */
package com.sylavo.expensecapture.ui.projects

import androidx.compose.runtime.MutableState

internal class UpdateTitleAction(private val titleState: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        titleState.value = value
    }
}

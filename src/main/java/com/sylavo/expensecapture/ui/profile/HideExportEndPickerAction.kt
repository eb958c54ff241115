/*
 * Function object that closes the export end-date picker by clearing its shared visibility flag.
 */
package com.sylavo.expensecapture.ui.profile

import androidx.compose.runtime.MutableState

/** Hide export end picker. */
internal class HideExportEndPickerAction(private val showExportEndPicker: MutableState<Boolean>) : () -> Unit {

    override operator fun invoke() {
        showExportEndPicker.value = false
    }
}

/*
 * Function object that shows personal info by setting the shared visibility flag to true.
 */
package com.sylavo.expensecapture.ui.profile

import androidx.compose.runtime.MutableState

/** Show personal info. */
internal class ShowPersonalInfoAction(private val showPersonalInfo: MutableState<Boolean>) : () -> Unit {

    override operator fun invoke() {
        showPersonalInfo.value = true
    }
}

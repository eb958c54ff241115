/*
 * Trims the name and phone, passes them to onSave, and on failure clears the saving flag and shows
 * the returned message.
 */
package com.sylavo.expensecapture.splitpay.ui

import androidx.compose.runtime.MutableState
import com.sylavo.expensecapture.splitpay.data.SplitPayResult

internal suspend fun saveSmartSplitProfile(
    onSave: suspend (String, String) -> SplitPayResult<Unit>,
    name: MutableState<String>,
    phone: MutableState<String>,
    saving: MutableState<Boolean>,
    error: MutableState<String>
) {
    // Success changes no state here, so saving stays true.
    when (val result = onSave(name.value.trim(), phone.value.trim())) {
        is SplitPayResult.Success -> Unit
        is SplitPayResult.Failure -> {
            saving.value = false
            error.value = result.message
        }
    }
}

/*
 * Navigation options block that pops the entries above smart_splits but keeps smart_splits itself,
 * because inclusive defaults to false.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavOptionsBuilder

internal object PopUpToSmartSplits : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.popUpTo("smart_splits")
    }

}

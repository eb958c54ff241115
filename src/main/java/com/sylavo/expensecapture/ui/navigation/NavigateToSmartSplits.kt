/*
 * Callback that pushes the smart_splits route, adding an entry on every invocation.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToSmartSplits(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("smart_splits")
    }

}

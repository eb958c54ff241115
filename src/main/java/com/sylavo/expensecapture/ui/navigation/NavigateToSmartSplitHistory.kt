/*
 * Callback that pushes the smart_split_history route onto the controller's back stack.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToSmartSplitHistory(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("smart_split_history")
    }

}

/*
 * Callback that pushes the smart_split_create route with no navigation options attached.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToSmartSplitCreate(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("smart_split_create")
    }

}

/*
 * Callback that pushes the pay_cycle route, adding a new entry on each call.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToPayCycle(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("pay_cycle")
    }

}

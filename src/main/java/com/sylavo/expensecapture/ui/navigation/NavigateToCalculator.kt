/*
 * Wraps a navigation call as a no-argument function that pushes the "calculator" route.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToCalculator(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("calculator")
    }
}

/*
 * Invoked with no arguments, it navigates the held controller to the "premium" route.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToPremium(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("premium")
    }
}

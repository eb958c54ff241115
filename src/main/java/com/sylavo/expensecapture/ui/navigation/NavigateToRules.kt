/*
 * A no-argument callback that navigates the held controller to the "rules" route.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToRules(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("rules")
    }
}

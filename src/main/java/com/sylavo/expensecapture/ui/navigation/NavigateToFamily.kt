/*
 * A no-argument callback that navigates the held controller to the "family" route.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToFamily(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("family")
    }
}

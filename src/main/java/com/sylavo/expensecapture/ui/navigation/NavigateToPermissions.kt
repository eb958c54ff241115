/*
 * A no-argument callback that navigates the held controller to the "permissions" route.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToPermissions(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("permissions")
    }
}

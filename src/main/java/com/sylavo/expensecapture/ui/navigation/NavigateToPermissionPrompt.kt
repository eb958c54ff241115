/*
 * Navigates to the "permission" route after popping back-stack entries up to destination id 0.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToPermissionPrompt(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("permission") {
            popUpTo(0)
        }
    }
}

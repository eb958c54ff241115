/*
 * Invoked with no arguments, it navigates the held controller to the "diagnostics" route.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToDiagnostics(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("diagnostics")
    }
}

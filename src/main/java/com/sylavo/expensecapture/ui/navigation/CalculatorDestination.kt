/*
 * Provides the calculator screen as destination content; unlike the other destinations here, it
 * needs only the controller and no App.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylavo.expensecapture.ui.calculator.CalculatorScreen

/**
 * The trailing lambda fills CalculatorScreen's last parameter and returns to the previous
 * destination by popping the back stack.
 */
internal fun CalculatorDestination(
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    CalculatorScreen { navController.popBackStack() }
}

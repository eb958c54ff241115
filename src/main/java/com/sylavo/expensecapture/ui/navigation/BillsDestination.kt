/*
 * Provides the bills screen as content for a navigation-compose `composable` destination and wires
 * its back action to the shared controller.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.ui.bills.BillsScreen

/**
 * The back stack entry is ignored, so BillsScreen reads no route arguments; its second argument
 * pops the current destination.
 */
internal fun BillsDestination(
    app: App,
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    BillsScreen(app, { navController.popBackStack() })
}

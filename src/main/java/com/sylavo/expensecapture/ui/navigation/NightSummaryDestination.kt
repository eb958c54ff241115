/*
 * Provides the night summary screen as destination content, handing it the App and a back callback
 * bound to the controller.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.ui.nightsummary.NightSummaryScreen

/**
 * Pressing back pops this destination off the stack, which uncovers whichever screen navigated
 * here.
 */
internal fun NightSummaryDestination(
    app: App,
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    NightSummaryScreen(app, { navController.popBackStack() })
}

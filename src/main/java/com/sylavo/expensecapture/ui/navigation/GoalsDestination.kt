/*
 * Exposes the goals screen as a destination the nav graph invokes with its route scope and entry,
 * forwarding the app object to the screen.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.ui.goals.GoalsScreen

/** Goals. */
class GoalsDestination(
    private val app: App,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The back callback pops this entry from the stack.
        GoalsScreen(
            app = app,
            onNavigateBack = { navController.popBackStack() }
        )
    }
}

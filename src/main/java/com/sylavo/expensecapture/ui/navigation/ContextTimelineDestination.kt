/*
 * Wraps the context timeline screen as a destination the nav graph calls like a composable,
 * passing the app object and a back action.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.ui.timeline.ContextTimelineScreen

/** Context timeline. */
class ContextTimelineDestination(
    private val app: App,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Back pops the current entry, revealing whichever screen opened this one.
        ContextTimelineScreen(
            app = app,
            onNavigateBack = { navController.popBackStack() }
        )
    }
}

/*
 * Turns the task list screen into a navigation destination, handing it the app object and a back
 * action when the nav graph invokes it.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.ui.tasks.TaskListScreen

/** Task list. */
class TaskListDestination(
    private val app: App,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Back pops this entry, returning to the screen beneath it.
        TaskListScreen(
            app = app,
            onNavigateBack = { navController.popBackStack() }
        )
    }
}

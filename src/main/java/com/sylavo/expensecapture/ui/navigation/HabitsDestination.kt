/*
 * Makes the habits screen a navigation destination: invoking it renders the screen with the app
 * object and a callback that leaves it.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.ui.habits.HabitsScreen

/** Habits. */
class HabitsDestination(
    private val app: App,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Leaving pops this entry, so the prior screen on the stack is shown.
        HabitsScreen(
            app = app,
            onNavigateBack = { navController.popBackStack() }
        )
    }
}

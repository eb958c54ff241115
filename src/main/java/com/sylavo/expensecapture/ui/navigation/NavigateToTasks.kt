package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

/**
 * A zero-argument callback for the "tasks" route.
 */
internal class NavigateToTasks(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        // Pushes a new "tasks" entry on each call, so repeated calls stack duplicates.
        navController.navigate("tasks")
    }
}

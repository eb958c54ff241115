package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController
import kotlin.jvm.internal.Lambda

/**
 * A zero-argument callback for the "tasks" route; arity 0 matches Function0.
 */
internal class NavigateToTasks(
    private val navController: NavHostController,
) : Lambda<Unit>(0),
    Function0<Unit> {
    override fun invoke() {
        // Pushes a new "tasks" entry on each call, so repeated calls stack duplicates.
        navController.navigate("tasks")
    }
}

/*
 * Presents the projects list as a navigation destination, wiring back to a stack pop and a project
 * selection to the detail route.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.ui.projects.ProjectsScreen

/** Projects list. */
class ProjectsDestination(
    private val app: App,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // A chosen project's id goes into the route path, so project 42 opens project_detail/42
        // above this list.
        ProjectsScreen(
            app = app,
            onNavigateBack = { navController.popBackStack() },
            onNavigateToDetail = { projectId ->
                navController.navigate("project_detail/$projectId")
            }
        )
    }
}

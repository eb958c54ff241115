/*
 * Renders the productivity home screen as a navigation destination, passing it callbacks built on
 * one shared controller. Most callbacks push a fixed route string, two reuse navigator classes,
 * and pillar selection goes through selectPillar.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.ui.productivity.ProductivityHomeScreen

internal class ProductivityHomeRoute(
    private val app: App,
    private val navController: NavHostController,
) {
    /**
     * Declared on AnimatedContentScope so it can be called from inside an animated destination's
     * content block.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
            ProductivityHomeScreen(
                app = app,
                onPendingApprovals = NavigateToFamily(navController),
                onHabits = { navController.navigate("habits") },
                onGoals = { navController.navigate("goals") },
                onProjects = { navController.navigate("projects") },
                onWeeklyReview = { navController.navigate("review") },
                onNotes = { navController.navigate("notes") },
                onJournal = { navController.navigate("journal") },
                onUtilities = { navController.navigate("shopping") },
                onTimeline = { navController.navigate("timeline") },
                onLedger = { navController.navigate("ledger") },
                onProfile = { navController.navigate("profile") },
                onFamily = { navController.navigate("family") },
                onTasks = NavigateToTasks(navController),
                onSelectPillar = { pillar -> selectPillar(navController, pillar) },
            )
    }
}

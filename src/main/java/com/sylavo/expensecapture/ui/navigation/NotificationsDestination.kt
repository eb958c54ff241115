/*
 * Provides the notification center as destination content; it can go back and can also open any
 * other route by name.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.ui.notifications.NotificationCenterScreen

/**
 * `onNavigate` passes the route string straight to `navigate`, which pushes it above the
 * notification center so back returns here; a route missing from the graph makes `navigate` throw.
 */
internal fun NotificationsDestination(
    app: App,
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    NotificationCenterScreen(
        app = app,
        onBack = { navController.popBackStack() },
        onNavigate = { route -> navController.navigate(route) },
    )
}

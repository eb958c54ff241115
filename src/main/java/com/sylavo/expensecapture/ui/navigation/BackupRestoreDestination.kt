/*
 * Renders the backup and restore screen as a navigation destination, giving it the app object and
 * a back callback bound to the same controller.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.ui.backup.BackupRestoreScreen

internal class BackupRestoreDestination(
    private val app: App,
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Scope and entry are ignored, so nothing is read from the route; each composition wraps
        // the controller in a new back action.
        BackupRestoreScreen(app, BackupRestoreBackAction(navController))
    }
}

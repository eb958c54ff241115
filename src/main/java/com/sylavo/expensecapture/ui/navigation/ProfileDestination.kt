/*
 * Renders the profile screen, passing the app object and wiring each of its navigation callbacks
 * to an action built around one shared controller. Every callback object is created from the same
 * controller, so all of them act on one back stack. The back callback is an inline lambda that
 * pops that stack instead of a named action class.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.ui.profile.ProfileScreen

/** Profile hub with navigation to each feature. */
internal class ProfileDestination(
    private val app: App,
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    /**
     * Scope and entry are unused, so the profile route carries no arguments; every composition
     * builds fresh callback instances from the same controller.
     */
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Arguments are positional, so the callbacks must stay in the order ProfileScreen declares
        // them.
        ProfileScreen(
            app,
            NavigateToPremium(navController),
            NavigateToFamily(navController),
            NavigateToBackupRestore(navController),
            NavigateToPermissions(navController),
            NavigateToCategories(navController),
            NavigateToRules(navController),
            NavigateToCalculator(navController),
            NavigateToDiagnostics(navController),
            NavigateToNotifications(navController),
            { navController.popBackStack() },
            NavigateToPermissionPrompt(navController)
        )
    }
}

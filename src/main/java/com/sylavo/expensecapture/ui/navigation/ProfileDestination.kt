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
     * The signature matches a composable navigation destination, so an instance can be handed to
     * the navigation graph as that destination's content.
     */
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Arguments are positional, so ProfileAction1 through ProfileAction11 must stay in the
        // order ProfileScreen declares its callbacks.
        ProfileScreen(
            app,
            ProfileAction1(navController),
            ProfileAction2(navController),
            ProfileAction3(navController),
            ProfileAction4(navController),
            ProfileAction5(navController),
            ProfileAction6(navController),
            ProfileAction7(navController),
            ProfileAction8(navController),
            ProfileAction9(navController),
            ProfileAction10(navController),
            ProfileAction11(navController)
        )
    }
}

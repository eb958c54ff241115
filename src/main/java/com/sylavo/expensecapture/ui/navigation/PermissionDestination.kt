/*
 * Routes the permission onboarding screen into navigation; once the screen reports every
 * permission granted, it records onboarding as done and moves to home.
 */
package com.sylavo.expensecapture.ui.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylavo.expensecapture.ui.onboarding.PermissionScreen
import com.sylavo.expensecapture.util.Prefs

/** Permission onboarding. */
class PermissionDestination(
    private val context: Context,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Home is pushed with popUpTo permission inclusive, which removes the permission entry so
        // back from home cannot return to onboarding.
        PermissionScreen(
            onAllGranted = {
                Prefs.setOnboardingComplete(context)
                navController.navigate("home") { popUpTo("permission") { inclusive = true } }
            }
        )
    }
}

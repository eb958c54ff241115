/*
 * Shows the pay cycle screen as a navigation destination. It passes the screen the App and a back
 * callback that pops the current entry off the shared NavHostController.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.ui.paycycle.PayCycleScreen

internal class PayCycleDestination(
    private val app: App,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        PayCycleScreen(
            app = app,
            onBack = PopBackFromPayCycle(navController),
        )
    }
}

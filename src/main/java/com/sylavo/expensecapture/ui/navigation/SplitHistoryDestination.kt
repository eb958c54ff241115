/*
 * Shows the split history screen as a destination whose only callback, back, pops the current
 * entry from the shared NavHostController.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylavo.expensecapture.splitpay.ui.SplitHistoryScreen

internal class SplitHistoryDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        SplitHistoryScreen(onBack = PopBackFromSplitHistory(navController))
    }
}

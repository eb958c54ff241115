/*
 * Shows the smart splits list as a destination with four callbacks that share one
 * NavHostController. Back pops the current entry, while create, history and opening a split each
 * push their own route, with the split's id placed in the detail route.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylavo.expensecapture.splitpay.ui.SmartSplitsScreen

internal class SmartSplitsDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        SmartSplitsScreen(
            onBack = PopBackFromSmartSplits(navController),
            onCreateNew = NavigateToSmartSplitCreate(navController),
            onOpenSplit = NavigateToSmartSplitDetail(navController),
            onOpenHistory = NavigateToSmartSplitHistory(navController),
        )
    }
}

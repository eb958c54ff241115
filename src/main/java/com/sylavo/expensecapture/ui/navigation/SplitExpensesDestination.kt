/*
 * Shows the split expenses screen as a destination and passes it the App plus callbacks bound to
 * one NavHostController. Back pops the current entry and adding opens split_expenses/add. Opening
 * an expense puts its numeric id into split_expenses/{id}, and another callback moves on to the
 * smart splits list.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.ui.splitexpenses.SplitExpensesScreen

internal class SplitExpensesDestination(
    private val app: App,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        SplitExpensesScreen(
            app = app,
            onBack = PopBackFromSplitExpenses(navController),
            onAddNew = NavigateToAddSplitExpense(navController),
            onOpenExpense = NavigateToSplitExpense(navController),
            onOpenSmartSplits = NavigateToSmartSplits(navController),
        )
    }
}

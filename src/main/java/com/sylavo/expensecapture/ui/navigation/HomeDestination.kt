/*
 * Shows the home screen as a navigation destination and hands it one callback per entry point,
 * each pushing a route onto the shared NavHostController. Most callbacks are small callable
 * objects from this package that capture the controller, while four routes are pushed by inline
 * lambdas instead.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.ui.home.HomeScreen

internal class HomeDestination(
    private val app: App,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        HomeScreen(
            app = app,
            onSettings = HomeOpenSettings(navController),
            onHistory = HomeOpenHistory(navController),
            onCreditCards = HomeOpenCreditCards(navController),
            onPendingQueue = HomeOpenPendingQueue(navController),
            onDetectedAccounts = HomeOpenDetectedAccounts(navController),
            onSplitExpenses = HomeOpenSplitExpenses(navController),
            onSmartSplits = HomeOpenSmartSplits(navController),
            onPayCycle = NavigateToPayCycle(navController),
            onNotifications = NavigateToNotifications(navController),
            onBankAccounts = HomeOpenBankAccounts(navController),
            onLoansInsurance = HomeOpenLoansInsurance(navController),
            onOtherSubscriptions = HomeOpenOtherSubscriptions(navController),
            onBudgets = HomeOpenBudgets(navController),
            onBudgetPaceDetail = HomeOpenBudgetPaceDetail(navController),
            onGoals = HomeOpenGoals(navController),
            onUpcoming = HomeOpenUpcoming(navController),
            onCustomize = { navController.navigate("dashboard_customize") },
            onSearch = { navController.navigate("search") },
            onNightSummary = { navController.navigate("night_summary") },
            onInvestments = { navController.navigate("investments") },
            onPermissionsReview = NavigateToPermissions(navController),
        )
    }
}

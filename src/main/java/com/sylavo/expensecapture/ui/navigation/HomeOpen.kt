/*
 * Turns home-screen shortcuts into plain callbacks. HomeOpen implements () -> Unit, and each
 * subclass fixes the route it pushes, so an instance can be passed wherever a click handler is
 * expected. Several shortcuts share a route, such as the four that open the ledger.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

/** Home's callbacks, each pushing the route of the screen its name points to. */
internal open class HomeOpen(private val navController: NavHostController, private val route: String) : () -> Unit {
    /**
     * Pushes a new back stack entry on every call, with no single-top or pop options, so tapping
     * twice stacks the screen twice.
     */
    override fun invoke() {
        navController.navigate(route)
    }
}

internal class HomeOpenSettings(navController: NavHostController) : HomeOpen(navController, "profile")
internal class HomeOpenHistory(navController: NavHostController) : HomeOpen(navController, "ledger")
internal class HomeOpenCreditCards(navController: NavHostController) : HomeOpen(navController, "ledger")
internal class HomeOpenPendingQueue(navController: NavHostController) : HomeOpen(navController, "unparsed_review")
internal class HomeOpenDetectedAccounts(navController: NavHostController) : HomeOpen(navController, "ledger")
internal class HomeOpenSplitExpenses(navController: NavHostController) : HomeOpen(navController, "split_expenses")
internal class HomeOpenSmartSplits(navController: NavHostController) : HomeOpen(navController, "smart_splits")
internal class HomeOpenBankAccounts(navController: NavHostController) : HomeOpen(navController, "ledger")
/**
 * Loans and insurance open the investments route, and budget pace detail opens the same budgets
 * screen as the budgets shortcut.
 */
internal class HomeOpenLoansInsurance(navController: NavHostController) : HomeOpen(navController, "investments")
internal class HomeOpenOtherSubscriptions(navController: NavHostController) : HomeOpen(navController, "subscriptions")
internal class HomeOpenBudgets(navController: NavHostController) : HomeOpen(navController, "budgets")
internal class HomeOpenBudgetPaceDetail(navController: NavHostController) : HomeOpen(navController, "budgets")
internal class HomeOpenGoals(navController: NavHostController) : HomeOpen(navController, "goals")
internal class HomeOpenUpcoming(navController: NavHostController) : HomeOpen(navController, "bills")

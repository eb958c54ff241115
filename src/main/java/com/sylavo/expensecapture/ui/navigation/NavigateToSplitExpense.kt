/*
 * Callback that takes an expense id and pushes its route, so 42 gives split_expenses/42.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToSplitExpense(private val navController: NavHostController) : (Long) -> Unit {
    override fun invoke(expenseId: Long) {
        navController.navigate("split_expenses/$expenseId")
    }

}

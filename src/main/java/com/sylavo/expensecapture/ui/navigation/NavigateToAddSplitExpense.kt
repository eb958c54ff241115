/*
 * Callable object that pushes the add-split-expense route onto the back stack.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToAddSplitExpense(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("split_expenses/add")
    }

}

/*
 * Split expenses back callback that pops the current entry off the controller's stack.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class PopBackFromSplitExpenses(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }

}

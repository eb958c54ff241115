/*
 * Split history back callback that pops exactly one entry from the back stack.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class PopBackFromSplitHistory(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }

}

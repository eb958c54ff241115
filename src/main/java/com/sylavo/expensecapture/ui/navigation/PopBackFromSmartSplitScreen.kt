/*
 * Callback that pops the top back-stack entry and ignores whether a pop happened.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class PopBackFromSmartSplitScreen(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }

}

/*
 * Back callback that pops the top back-stack entry and ignores popBackStack's boolean result.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class PopBackFromPayCycle(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }

}

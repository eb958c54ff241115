/*
 * Smart splits back callback that pops one entry and discards popBackStack's boolean result.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class PopBackFromSmartSplits(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }

}

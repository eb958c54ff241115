/*
 * Callback that takes a split id and pushes its detail route, so "abc" gives
 * smart_split_detail/abc.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToSmartSplitDetail(private val navController: NavHostController) : (String) -> Unit {
    override fun invoke(splitId: String) {
        navController.navigate("smart_split_detail/$splitId")
    }

}

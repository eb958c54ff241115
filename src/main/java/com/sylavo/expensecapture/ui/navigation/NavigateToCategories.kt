/*
 * Pushes the "categories" route onto the held controller's back stack each time it is invoked.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToCategories(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("categories")
    }
}

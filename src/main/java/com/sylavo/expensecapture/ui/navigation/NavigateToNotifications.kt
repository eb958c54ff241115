package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

/**
 * Plain navigate with no options, so every call adds another notifications entry.
 */
internal class NavigateToNotifications(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("notifications")
    }

}

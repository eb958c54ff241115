package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

/**
 * A no-argument callback that pushes "notifications" onto the back stack.
 * Plain navigate with no options, so every call adds another notifications entry.
 */
internal class NavigateToNotifications(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("notifications")
    }

}

package com.sylavo.expensecapture.ui.navigation

import androidx.annotation.StringRes
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.sylavo.expensecapture.R

/** The app's top-level sections, one bottom-bar tab each. */
enum class Pillar(val route: String, @StringRes val label: Int) {
    FINANCE("home", R.string.nav_finance),
    PRODUCTIVITY("productivity", R.string.nav_home),
    ANALYTICS("analytics", R.string.nav_analytics),
    PROFILE("profile", R.string.nav_profile),
}

/** Switches to a pillar, keeping one entry per pillar on the back stack. */
fun selectPillar(navController: NavHostController, pillar: Pillar) {
    navController.navigate(pillar.route) {
        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

/*
 * Provides the categories screen as destination content, passing the App through and mapping the
 * screen's back action onto the controller.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.ui.categories.CategoriesScreen

/**
 * If the back stack has nothing left to pop, `popBackStack` returns false and leaves the
 * navigation state unchanged.
 */
internal fun CategoriesDestination(
    app: App,
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    CategoriesScreen(app, { navController.popBackStack() })
}

/*
 * Provides the search screen as destination content, passing the App and a back callback bound to
 * the controller.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.ui.search.SearchScreen

/**
 * The back stack entry is not read, so a search query cannot arrive through route arguments; back
 * simply pops the stack.
 */
internal fun SearchDestination(
    app: App,
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SearchScreen(app, { navController.popBackStack() })
}

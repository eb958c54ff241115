/*
 * Adapts selectPillar to a (Pillar) -> Unit callback by supplying the held navigation controller.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class PillarSelector(private val navController: NavHostController) : (Pillar) -> Unit {
    override fun invoke(pillar: Pillar) {
            selectPillar(navController, pillar)
        }
}

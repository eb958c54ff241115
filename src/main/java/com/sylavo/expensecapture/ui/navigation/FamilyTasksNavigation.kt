/*
 * Navigates to the family tasks route with the family id appended, so "abc" yields
 * "family_tasks/abc".
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class FamilyTasksNavigation(
    private val navController: NavHostController
) : (String) -> Unit {
    override fun invoke(familyId: String) {
        navController.navigate("family_tasks/$familyId")
    }
}

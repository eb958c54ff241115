/*
 * Navigates to the family expenses route with the id appended, so "abc" yields
 * "family_expenses/abc".
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class FamilyExpensesNavigation(
    private val navController: NavHostController
) : (String) -> Unit {
    override fun invoke(familyId: String) {
        navController.navigate("family_expenses/$familyId")
    }
}

/*
 * Navigates to the family SOS route by appending the family id, so "abc" yields "family_sos/abc".
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class FamilySosNavigation(
    private val navController: NavHostController
) : (String) -> Unit {
    override fun invoke(familyId: String) {
        navController.navigate("family_sos/$familyId")
    }
}

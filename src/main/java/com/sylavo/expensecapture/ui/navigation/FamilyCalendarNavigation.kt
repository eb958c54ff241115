/*
 * Navigates to the family calendar route by appending the family id as a path segment, so "abc"
 * yields "family_calendar/abc".
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class FamilyCalendarNavigation(
    private val navController: NavHostController
) : (String) -> Unit {
    override fun invoke(familyId: String) {
        navController.navigate("family_calendar/$familyId")
    }
}

/*
 * Opens the "backup_restore" route on the held controller when invoked as a function.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToBackupRestore(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("backup_restore")
    }
}

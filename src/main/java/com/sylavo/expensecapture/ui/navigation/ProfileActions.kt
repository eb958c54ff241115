package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

// ProfileScreen's callbacks, in its parameter order: premium, family, backup_restore, permissions,
// categories, rules, calculator, diagnostics, notifications, back, and onboarding again after
// all data is deleted.

internal class ProfileAction1(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        NavigateToPremium(navController)()
    }
}

internal class ProfileAction2(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        NavigateToFamily(navController)()
    }
}

internal class ProfileAction3(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        NavigateToBackupRestore(navController)()
    }
}

internal class ProfileAction4(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        NavigateToPermissions(navController)()
    }
}

internal class ProfileAction5(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        NavigateToCategories(navController)()
    }
}

internal class ProfileAction6(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        NavigateToRules(navController)()
    }
}

internal class ProfileAction7(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        NavigateToCalculator(navController)()
    }
}

internal class ProfileAction8(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        NavigateToDiagnostics(navController)()
    }
}

internal class ProfileAction9(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        NavigateToNotifications(navController)()
    }
}

internal class ProfileAction10(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}

internal class ProfileAction11(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        NavigateToPermissionPrompt(navController)()
    }
}

package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.NavHostController

/** The productivity home's approvals entry: opens the family hub, where pending approvals are. */
internal fun productivityHomeAction1(navController: NavHostController): () -> Unit = { navController.navigate("family") }

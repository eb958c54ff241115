/*
 * Carries transaction and recurring counts plus an optional top category with its amount.
 */
package com.sylavo.expensecapture.ui.onboarding

data class ScanSummary(
    val transactionCount: Int,
    val recurringCount: Int,
    val topCategoryName: String?,
    val topCategoryAmount: Double,
)

/*
 * Gives notification code an internal suspending call that refreshes the repository's recurring
 * detection.
 */
package com.sylavo.expensecapture.notifications

import com.sylavo.expensecapture.finance.FinanceInsightsRepository

internal suspend fun FinanceInsightsRepository.refreshRecurringDetection() {
    refreshRecurringDetection()
}

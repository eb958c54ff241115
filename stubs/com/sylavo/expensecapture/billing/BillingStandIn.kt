package com.sylavo.expensecapture.billing

import android.content.Context

/**
 * Stand-in for the app store's billing service, which can't be had here. Its purchase flow always
 * answers "not purchased", so premium stays off; only a test's own call to [setPurchasedForTest]
 * turns it on.
 */
object BillingStandIn {
    @Volatile private var purchased = false

    /** Whether premium has been bought; the paywall and the profile read it. */
    fun isPremium(context: Context): Boolean = purchased

    /** Runs the purchase flow; the stand-in store answers "not purchased" (false). */
    fun purchasePremium(context: Context): Boolean = false

    fun setPurchasedForTest(value: Boolean) {
        purchased = value
    }
}

/*
 * Ties a lifecycle observer to a disposable effect: when the effect leaves composition or
 * restarts, dispose detaches the observer from the owner's lifecycle.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

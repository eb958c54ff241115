/*
 * Turns default-network callbacks into a Flow that reports whether the active network has internet
 * capability. Each collector gets its own callback registration and an immediate reading. It gets
 * a fresh reading on every availability, loss or capability change. The callback is unregistered
 * when collection stops, and repeated equal readings are dropped.
 */
package com.sylavo.expensecapture.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.core.content.ContextCompat
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Emits online/offline state and re-checks when the network changes.
 */
object ConnectivityObserver {

    fun isOnlineFlow(context: Context): Flow<Boolean> = callbackFlow {
        val cm = ContextCompat.getSystemService(context, ConnectivityManager::class.java)
        if (cm == null) {
            // Without a ConnectivityManager, the flow reports online once and stays open with
            // nothing to release.
            trySend(true)
            awaitClose { }
            return@callbackFlow
        }

        fun currentlyOnline(): Boolean {
            // A missing active network or missing capabilities counts as offline.
            val network = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(network) ?: return false
            return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }

        trySend(currentlyOnline())

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(currentlyOnline())
            }

            override fun onLost(network: Network) {
                trySend(currentlyOnline())
            }

            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                // Capability updates can arrive often, but distinctUntilChanged passes on only
                // actual changes of the Boolean.
                trySend(currentlyOnline())
            }
        }

        cm.registerDefaultNetworkCallback(callback)

        awaitClose {
            cm.unregisterNetworkCallback(callback)
        }
    }.distinctUntilChanged()
}

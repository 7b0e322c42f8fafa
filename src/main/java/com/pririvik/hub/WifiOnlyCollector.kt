/*
 * Maps each preferences snapshot to the Wi-Fi-only flag and forwards it downstream, emitting false
 * when unset.
 */
package com.pririvik.hub

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class WifiOnlyCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Every snapshot is forwarded, even when the flag has not changed.
        collector.emit(value[PrefsKeys.WIFI_ONLY] ?: false)
    }
}

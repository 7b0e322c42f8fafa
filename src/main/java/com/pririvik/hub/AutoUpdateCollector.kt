/*
 * Maps each preferences snapshot to the auto-update flag and forwards it, emitting true when
 * unset.
 */
package com.pririvik.hub

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AutoUpdateCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Unlike the other flags, this one defaults to enabled.
        collector.emit(value[PrefsKeys.AUTO_UPDATE] ?: true)
    }
}

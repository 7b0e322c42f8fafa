/*
 * Maps each preferences snapshot to the dark-theme flag and forwards it downstream, emitting false
 * when unset.
 */
package com.pririvik.hub

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DarkThemeCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The downstream emit suspends, so each snapshot waits until the collector takes it.
        collector.emit(value[PrefsKeys.IS_DARK_THEME] ?: false)
    }
}

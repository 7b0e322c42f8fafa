/*
 * Maps each preferences snapshot to the stored user login and forwards it downstream as a string.
 */
package com.pririvik.hub

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserLoginCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // With no login stored, an empty string is emitted, so downstream never receives null.
        collector.emit(value[PrefsKeys.USER_LOGIN] ?: "")
    }
}

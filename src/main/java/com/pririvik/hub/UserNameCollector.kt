/*
 * Maps each preferences snapshot to the stored user name and forwards it downstream as a string.
 */
package com.pririvik.hub

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserNameCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // With no name stored, a fixed default name is emitted instead of null.
        collector.emit(value[PrefsKeys.USER_NAME] ?: "Пользователь")
    }
}

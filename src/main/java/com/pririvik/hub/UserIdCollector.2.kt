/*
 * Receives preference snapshots and forwards each one's USER_ID value to the wrapped collector,
 * emitting null when that key is absent.
 */
package com.pririvik.hub

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserIdCollector(
    private val collector: FlowCollector<Int?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[PrefsKeys.USER_ID])
    }
}

/*
 * Turns a stream of preferences snapshots into user ids by wrapping a downstream collector and
 * forwarding exactly one id per snapshot.
 */
package com.pririvik.hub

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Passes on the stored user id of each preferences snapshot, 0 when none is stored.
class UserIdCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(value[PrefsKeys.USER_ID] ?: 0)
    }

}

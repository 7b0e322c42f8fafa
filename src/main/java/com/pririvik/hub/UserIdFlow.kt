/*
 * Exposes a preferences flow as a flow of user ids. Each collect starts a fresh collection of the
 * source through UserIdCollector.
 */
package com.pririvik.hub

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserIdFlow(
    private val source: Flow<Preferences>
) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(UserIdCollector(collector))
    }

}

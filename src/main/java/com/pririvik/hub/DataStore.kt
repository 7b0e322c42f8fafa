/*
 * The app's one Preferences DataStore, read and written through PrefsKeys, and a flow that maps
 * its snapshots through one of the *Collector classes.
 */
package com.pririvik.hub

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

fun <T> Context.prefsFlow(collector: (FlowCollector<T>) -> FlowCollector<Preferences>): Flow<T> =
    flow { dataStore.data.collect(collector(this)) }

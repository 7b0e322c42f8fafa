/*
 * Persists the wifiOnly flag to the DataStore, replacing the previous PrefsKeys.WIFI_ONLY value.
 */
package com.pririvik.hub

import android.content.Context
import androidx.datastore.preferences.core.edit

suspend fun saveWifiOnly(context: Context, wifiOnly: Boolean) {
    context.dataStore.edit { it[PrefsKeys.WIFI_ONLY] = wifiOnly }
}

/*
 * Stores the auto-update choice in the DataStore, overwriting any earlier PrefsKeys.AUTO_UPDATE
 * value.
 */
package com.pririvik.hub

import android.content.Context
import androidx.datastore.preferences.core.edit

suspend fun saveAutoUpdate(context: Context, autoUpdate: Boolean) {
    context.dataStore.edit { it[PrefsKeys.AUTO_UPDATE] = autoUpdate }
}

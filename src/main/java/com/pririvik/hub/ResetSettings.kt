/*
 * Removes every stored preference from the DataStore in a single edit.
 */
package com.pririvik.hub

import android.content.Context
import androidx.datastore.preferences.core.edit

suspend fun resetSettings(context: Context) {
    context.dataStore.edit { it.clear() }
}

/*
 * Writes the dark-theme flag into the shared DataStore under PrefsKeys.IS_DARK_THEME.
 */
package com.pririvik.hub

import android.content.Context
import androidx.datastore.preferences.core.edit

suspend fun saveDarkTheme(context: Context, isDark: Boolean) {
    context.dataStore.edit { it[PrefsKeys.IS_DARK_THEME] = isDark }
}

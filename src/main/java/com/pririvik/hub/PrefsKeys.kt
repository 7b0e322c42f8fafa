/*
 * Declares the typed Preferences DataStore keys, so every reader and writer of a setting uses the
 * same stored name and value type; UpdateCheckWorker treats a missing AUTO_UPDATE as true.
 */
package com.pririvik.hub

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey

object PrefsKeys {
    /**
     * String-set keys hold unordered, duplicate-free values, so a package name or search term is
     * stored at most once.
     */
    val FAVORITES = stringSetPreferencesKey("fav_packages")
    val SEARCH_HISTORY = stringSetPreferencesKey("search_history")
    val WIFI_ONLY = booleanPreferencesKey("wifi_only")
    val AUTO_UPDATE = booleanPreferencesKey("auto_update")
    val IS_DARK_THEME = booleanPreferencesKey("is_dark_theme")
    
    /**
     * The signed-in user's id, name and login are stored as separate keys.
     */
    val USER_ID = intPreferencesKey("user_id")
    val USER_NAME = stringPreferencesKey("user_name")
    val USER_LOGIN = stringPreferencesKey("user_login")
}

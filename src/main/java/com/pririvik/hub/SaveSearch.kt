/*
 * Adds a query to the stored search history, keeping at most ten entries.
 */
package com.pririvik.hub

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveSearch(preferences: MutablePreferences, query: String) {
    // A repeated query is not added twice; with ten stored, adding a new query drops the first in
    // iteration order.
    preferences[PrefsKeys.SEARCH_HISTORY] = (preferences[PrefsKeys.SEARCH_HISTORY] ?: emptySet())
        .toMutableSet().apply { add(query) }.toList().takeLast(10).toSet()
}

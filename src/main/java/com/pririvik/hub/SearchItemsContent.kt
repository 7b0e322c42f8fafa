/*
 * Renders the search result at a list index as an AppCard, wired to a SearchResultClick handler
 * that gets the navigation controller, the app, the shared query state, the coroutine scope and
 * the context.
 */
package com.pririvik.hub

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope

class SearchItemsContent(
    private val items: List<AppInfo>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val navController: NavController,
    private val query: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; an index outside the list throws before anything is
        // drawn.
        val appInfo = items[index]
        // Keeps the click handler across recompositions until its inputs change.
        val onClick = remember(coroutineScope, context, navController, appInfo) {
            // The same query MutableState is handed over, so the handler can read or change the
            // live search text.
            SearchResultClick(navController, appInfo, query, coroutineScope, context)
        }
        AppCard(
            app = appInfo,
            onClick = onClick
        )
    }
}

/*
 * Search: a query field whose results come from getApps(q), drawn by index through
 * SearchItemsContent; with an empty field the stored search history shows, and a tap on an entry
 * puts it back into the field. SearchResultClick stores the query, then opens the app.
 */
package com.pririvik.hub

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.edit
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The query is kept as a MutableState object, not a delegated var, because SearchItemsContent and
 * SearchResultClick receive it and read or set it themselves. In results, null means no search is
 * running and an empty list means nothing matched. The history flow is wrapped in remember so
 * recompositions keep collecting the same flow, and a missing key reads as an empty set.
 */
@Composable
fun SearchScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val query = remember { mutableStateOf("") }
    var results by remember { mutableStateOf<List<AppInfo>?>(null) }
    val history by remember { context.dataStore.data.map { it[PrefsKeys.SEARCH_HISTORY] ?: emptySet() } }
        .collectAsState(emptySet())
    // Keyed on the query, so each edit cancels the previous fetch and starts a new one, and an
    // older reply cannot overwrite a newer one. A blank query, spaces included, sets results back
    // to null, which brings the history back.
    LaunchedEffect(query.value) {
        results = if (query.value.isBlank()) null else fetchApps(context, query.value)
    }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            placeholder = { Text("Поиск приложений") },
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // A local copy lets the null check smart-cast the value, which cannot be done on the
        // delegated var.
        val list = results
        when {
            list == null -> if (history.isNotEmpty()) {
                Text("История поиска", fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 12.dp))
                // reversed() walks the stored set backward, so the entry saved last is shown
                // first. Tapping an entry sets the field, and the effect above then runs that
                // search.
                history.reversed().forEach { past ->
                    Text(past, modifier = Modifier.fillMaxWidth().clickable { query.value = past }.padding(vertical = 8.dp))
                }
            }
            // The search ran but returned no apps.
            list.isEmpty() -> Text("Ничего не найдено", modifier = Modifier.padding(vertical = 16.dp))
            else -> LazyColumn(contentPadding = PaddingValues(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Every row gets the same scope, context and query state, so a tap on a result can
                // record the text that is in the field at that moment.
                items(list.size, key = SearchItemsKey({ it.packageName }, list), contentType = SearchItemsContentType({ null }, list)) { index ->
                    SearchItemsContent(list, scope, context, navController, query)(this, index)
                }
            }
        }
    }
}

// Stores the current query in the search history, then opens the app's detail screen.
class SearchResultClick(
    private val navController: NavController,
    private val appInfo: AppInfo,
    private val query: MutableState<String>,
    private val scope: CoroutineScope,
    private val context: Context
) : () -> Unit {
    /**
     * Runs in the screen's composition scope. The edit finishes before navigation starts, so the
     * query is stored before the screen changes. If the edit throws, the app is not opened.
     */
    override fun invoke() {
        scope.launch {
            context.dataStore.edit { saveSearch(it, query.value) }
            NavigateToAppDetail(navController, appInfo)()
        }
    }
}

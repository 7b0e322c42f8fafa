/*
 * The home list with pull to refresh, the developer page, and the app card, its loading
 * placeholder and the list header that both draw. fetchApps is the app list request that the
 * screens share: a failure shows a toast and gives an empty list.
 */
package com.pririvik.hub

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import kotlinx.coroutines.launch

/**
 * Used by the home list and the developer page; query defaults to null. On any exception the
 * caller gets an empty list after the toast, so it cannot tell a failed request from an empty
 * result.
 */
suspend fun fetchApps(context: Context, query: String? = null): List<AppInfo> = try {
    ApiClient.api.getApps(query).apps
} catch (e: Exception) {
    Toast.makeText(context, "Ошибка загрузки", Toast.LENGTH_SHORT).show()
    emptyList()
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isLoading = remember { mutableStateOf(true) }
    val apps = remember { mutableStateOf<List<AppInfo>>(emptyList()) }
    // Each call launches a new coroutine. isLoading is set before the request so the refresh
    // indicator shows during it. It is cleared after fetchApps returns, which it also does on
    // failure.
    val load: () -> Unit = {
        scope.launch {
            isLoading.value = true
            apps.value = fetchApps(context)
            isLoading.value = false
        }
    }
    // Keyed on Unit, so the first load runs once when the screen enters composition and not on
    // later recompositions.
    LaunchedEffect(Unit) { load() }
    // isRefreshing follows isLoading, so the first load shows the pull indicator too. A pull calls
    // the same load.
    PullToRefreshBox(isRefreshing = isLoading.value, onRefresh = load, modifier = Modifier.fillMaxSize()) {
        HomeScreenPullToRefreshContent(navController, isLoading, apps)
    }
}

// The handler that opens the app's detail screen.
fun homeAppClick(navController: NavController, appInfo: AppInfo): () -> Unit = NavigateToAppDetail(navController, appInfo)

@Composable
fun HomeListHeader() {
    Text("Все приложения", fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 8.dp))
}

// A grey card-sized block that pulses while the list loads.
@Composable
fun ShimmerAppCard() {
    // Alpha goes from 0.3 to 0.7 over 800 ms and back again, so one full pulse takes 1.6 s.
    val alpha by rememberInfiniteTransition(label = "shimmer")
        .animateFloat(0.3f, 0.7f, infiniteRepeatable(tween(800), RepeatMode.Reverse), label = "alpha")
    Box(
        Modifier.fillMaxWidth().padding(vertical = 4.dp).height(80.dp)
            .clip(RoundedCornerShape(12.dp)).background(Color.LightGray.copy(alpha = alpha))
    )
}

@Composable
fun AppCard(app: AppInfo, onClick: () -> Unit) {
    // The whole card is the click target for onClick.
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(
                model = app.iconUrl,
                contentDescription = null,
                modifier = Modifier.size(56.dp).clip(RoundedCornerShape(12.dp))
            )
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives the text column the width left over after the icon and spacer,
            // which keeps the lock icon at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(app.name, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // A null developer shows a fallback label instead.
                Text(app.developer ?: "Неизвестно", fontSize = 12.sp, color = MaterialTheme.colorScheme.primary)
                // The short description is capped at two lines and cut off with an ellipsis; when
                // it is null, nothing is shown.
                app.shortDescription?.let { Text(it, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis) }
                // Shows the rating with one decimal, so 4.67 appears as 4.7. String.format uses
                // the default locale, so the decimal separator may be a comma.
                Text("★ ${String.format("%.1f", app.rating)} • ${app.downloads} скачиваний", fontSize = 12.sp)
            }
            // Only private apps show the lock icon.
            if (app.isPrivate) Icon(Icons.Filled.Lock, contentDescription = "Закрытое приложение")
        }
    }
}

@Composable
fun DeveloperScreen(navController: NavController, developer: String) {
    val context = LocalContext.current
    // Restarts when developer changes and begins with an empty list, so the page stays empty until
    // the fetch ends. It fetches every app and keeps those whose developer equals this name
    // exactly.
    val apps by produceState(emptyList<AppInfo>(), developer) {
        value = fetchApps(context).filter { it.developer == developer }
    }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item { Text(developer, fontSize = 22.sp, fontWeight = FontWeight.Bold) }
        // Each card gets its own click handler built for its own app.
        items(apps) { app -> AppCard(app = app, onClick = homeAppClick(navController, app)) }
    }
}

/*
 * My apps: the pending updates of the launchable installed apps, each opening its detail screen,
 * and a control that updates them all in turn. fetchUpdates fills the list.
 */
package com.pririvik.hub

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Returns at once; the check itself runs on scope.
 */
fun fetchUpdates(
    scope: CoroutineScope,
    context: Context,
    updateItems: MutableState<List<UpdateItem>>,
    isLoading: MutableState<Boolean>
) {
    scope.launch {
        // Set before the request, so a refresh shows the spinner instead of the old list.
        isLoading.value = true
        try {
            // On failure the previous list stays as it was, and only the toast reports the
            // problem.
            updateItems.value = findUpdates(context)
        } catch (e: Exception) {
            Toast.makeText(context, "Ошибка проверки обновлений", Toast.LENGTH_SHORT).show()
        }
        // Placed outside the try, so the spinner clears after both success and a caught exception.
        isLoading.value = false
    }
}

@Composable
fun MyAppsScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val updateItems = remember { mutableStateOf<List<UpdateItem>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    val isUpdatingAll = remember { mutableStateOf(false) }
    // Runs once when the screen enters composition. isLoading starts as true, so the spinner shows
    // from the first frame.
    LaunchedEffect(Unit) { fetchUpdates(scope, context, updateItems, isLoading) }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Text("Обновления", fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // The order matters. While loading, the spinner wins even if old items exist. The empty
        // message appears only after loading ends with no items.
        when {
            isLoading.value -> CircularProgressIndicator(modifier = Modifier.padding(16.dp))
            updateItems.value.isEmpty() -> Text("Все приложения обновлены", modifier = Modifier.padding(vertical = 16.dp))
            else -> {
                // The button is disabled while isUpdatingAll is true. updateAllApps receives the
                // holders and the scope, so it can change the list and the loading state itself.
                Button(
                    onClick = { scope.launch { updateAllApps(context, isUpdatingAll, updateItems, scope, isLoading) } },
                    enabled = !isUpdatingAll.value,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
                ) {
                    // The label counts the pending items; three updates show (3).
                    Text(if (isUpdatingAll.value) "Обновление..." else "Обновить все (${updateItems.value.size})")
                }
                LazyColumn {
                    // Rows are keyed by package name, so each package may appear only once in the
                    // list.
                    items(updateItems.value, key = { it.packageName }) { item ->
                        Row(modifier = Modifier.fillMaxWidth().clickable { navController.navigate("app_detail/${item.packageName}") }.padding(vertical = 12.dp)) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(item.name, fontWeight = FontWeight.Bold)
                                Text("Версия ${item.latestVersion.versionName} • ${formatSize(item.latestVersion.size)}", fontSize = 12.sp)
                            }
                            // A progress figure appears only for packages that have an entry in
                            // DownloadManagerState.
                            DownloadManagerState.downloads[item.packageName]?.let { Text("${it.progress}%") }
                        }
                    }
                }
            }
        }
    }
}

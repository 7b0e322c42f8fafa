/*
 * The downloads tab: every entry of DownloadManagerState with its name, progress, status and
 * error.
 */
package com.pririvik.hub

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun DownloadsScreen() {
    // Copies the map's current values into a list, so rows follow the map's iteration order.
    val downloads = DownloadManagerState.downloads.values.toList()
    // With no entries, a centred message replaces the list.
    if (downloads.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("Нет загрузок") }
        return
    }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        items(downloads) { download ->
            Column {
                Text(download.appName, fontWeight = FontWeight.Bold)
                // progress is a percentage, so 45 fills 0.45 of the bar.
                LinearProgressIndicator(progress = { download.progress / 100f }, modifier = Modifier.fillMaxWidth())
                // There is no else branch. Because this when is an expression it must name every
                // Status value, so adding a value will not compile until it gets a label here.
                val status = when (download.status) {
                    Status.DOWNLOADING -> "Скачивание"
                    Status.COMPLETED -> "Готово"
                    Status.FAILED -> "Ошибка"
                    Status.PENDING -> "В очереди"
                }
                Text("$status • ${download.progress}%", fontSize = 12.sp)
                // The error line appears whenever errorMessage is non-null, whatever the status.
                download.errorMessage?.let { Text(it, fontSize = 12.sp, color = MaterialTheme.colorScheme.error) }
            }
        }
    }
}

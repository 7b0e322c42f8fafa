/*
 * Chooses the main button's label from flags the caller computes, checked in priority order: an
 * active download wins over an available update, which wins over installed state. Only when none
 * apply does it show install with the latest version's size.
 */
package com.pririvik.hub

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Label of the main action button: download progress, update, open or install.
internal class AppDetailButtonContent(
    private val isDownloading: Boolean,
    private val download: DownloadProgress?,
    private val isUpdateAvailable: Boolean,
    private val isInstalled: MutableState<Boolean>,
    private val detail: MutableState<AppDetailResponse?>
) {
    @Composable
    fun RowScope.Content() {
        if (isDownloading) {
            Text("Скачивание ${download?.progress}%")
        } else {
            if (isUpdateAvailable) {
                Text(text = "Обновить", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color.Black)
            } else {
                if (isInstalled.value) {
                    Text(text = "Открыть", fontSize = 16.sp)
                } else {
                    // The detail must already be loaded here; a missing latestVersion or size
                    // falls back to 0 for formatSize.
                    Text(text = "Установить (${formatSize(detail.value!!.latestVersion?.size ?: 0L)})", fontSize = 16.sp)
                }
            }
        }
    }
}

/*
 * Observable Compose state mapping package names to download progress.
 */
package com.pririvik.hub

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object DownloadManagerState {
    var downloads by mutableStateOf<Map<String, DownloadProgress>>(emptyMap())

    /**
     * Reassigns a copied map so Compose sees a new value and recomposes; an existing package key
     * is overwritten.
     */
    fun update(pkg: String, progress: DownloadProgress) {
        val newMap = downloads.toMutableMap()
        newMap[pkg] = progress
        downloads = newMap
    }
}

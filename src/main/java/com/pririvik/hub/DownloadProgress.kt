/*
 * Snapshot of one app's download: name, percent, status and optional error.
 */
package com.pririvik.hub

data class DownloadProgress(
    val appName: String,
    val progress: Int,
    val status: Status = Status.DOWNLOADING,
    val errorMessage: String? = null
)

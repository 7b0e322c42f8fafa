/*
 * Server answer naming the package and the URL of its APK.
 */
package com.pririvik.hub

data class DownloadResponse(
    val packageName: String,
    val apkUrl: String
)

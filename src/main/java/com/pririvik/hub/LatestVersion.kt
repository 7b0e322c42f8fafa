/*
 * Latest published version of an app; the URL, hash and minSdk may be absent.
 */
package com.pririvik.hub

data class LatestVersion(
    val versionCode: Int,
    val versionName: String,
    val size: Long,
    val minSdk: Int?,
    val apkUrl: String?,
    val sha256: String?
)

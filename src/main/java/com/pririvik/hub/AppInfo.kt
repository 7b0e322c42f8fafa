/*
 * Summary of one listed app; AppDetailResponse repeats these fields and adds more.
 */
package com.pririvik.hub

data class AppInfo(
    val packageName: String,
    val name: String,
    val developer: String?,
    val category: String?,
    val iconUrl: String?,
    val shortDescription: String?,
    val rating: Double,
    val downloads: Int,
    val isPrivate: Boolean = false,
    val latestVersion: LatestVersion?
)

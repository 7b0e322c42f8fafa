/*
 * Full detail for one app: the AppInfo fields plus a long description and a screenshot list.
 * Nullable fields may be missing from the reply.
 */
package com.pririvik.hub

data class AppDetailResponse(
    val packageName: String,
    val name: String,
    val developer: String?,
    val category: String?,
    val iconUrl: String?,
    val shortDescription: String?,
    val description: String?,
    val screenshots: List<String>?,
    val rating: Double,
    val downloads: Int,
    val isPrivate: Boolean = false,
    val latestVersion: LatestVersion?
)

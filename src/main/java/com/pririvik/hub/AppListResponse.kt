/*
 * A list reply: a total count next to the returned AppInfo entries.
 */
package com.pririvik.hub

data class AppListResponse(
    val total: Int,
    val apps: List<AppInfo>
)

/*
 * One pending update: the package, its display name and the version to install.
 */
package com.pririvik.hub

data class UpdateItem(
    val packageName: String,
    val name: String,
    val latestVersion: LatestVersion
)

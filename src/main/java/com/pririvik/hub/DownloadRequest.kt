/*
 * Download request body; password stays null when none is supplied.
 */
package com.pririvik.hub

data class DownloadRequest(val password: String? = null)

/*
 * An error body from the server; either field may be absent and so null.
 */
package com.pririvik.hub

data class ApiError(
    val error: String?,
    val message: String?
)

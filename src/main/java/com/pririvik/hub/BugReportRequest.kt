/*
 * Request body carrying a bug report message, device details and user id.
 */
package com.pririvik.hub

data class BugReportRequest(
    val message: String,
    val device_info: String,
    val user_id: Int
)

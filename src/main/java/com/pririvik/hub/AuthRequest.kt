/*
 * Credentials sent to authenticate; display_name keeps its snake_case key and defaults to null.
 */
package com.pririvik.hub

data class AuthRequest(
    val username: String,
    val password: String,
    val display_name: String? = null
)

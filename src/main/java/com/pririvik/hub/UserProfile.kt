/*
 * The signed-in user as the server returns it; the app stores the id, the display name and the
 * login.
 */
package com.pririvik.hub

data class UserProfile(
    val id: Int,
    val username: String,
    val display_name: String
)

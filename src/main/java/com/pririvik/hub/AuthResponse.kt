/*
 * Reply to an authentication request: a success flag and the user's profile.
 */
package com.pririvik.hub

data class AuthResponse(
    val success: Boolean,
    val user: UserProfile
)

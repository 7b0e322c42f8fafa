/*
 * Request body with a user id, a rating and a comment; it has no package name field.
 */
package com.pririvik.hub

data class ReviewRequest(
    val user_id: Int,
    val rating: Int,
    val comment: String
)

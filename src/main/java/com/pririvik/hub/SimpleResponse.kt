/*
 * Response body holding only a boolean success flag.
 */
package com.pririvik.hub

data class SimpleResponse(
    val success: Boolean
)

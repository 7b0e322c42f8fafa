/*
 * Response body pairing a success flag with a text message.
 */
package com.pririvik.hub

data class RateResponse(
    val success: Boolean,
    val message: String
)

/*
 * Response body wrapping a list of Review records.
 */
package com.pririvik.hub

data class ReviewsResponse(
    val reviews: List<Review>
)

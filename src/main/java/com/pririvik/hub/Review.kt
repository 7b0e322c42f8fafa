/*
 * One review record with author, numeric rating, comment and creation time, tied to a package
 * name.
 */
package com.pririvik.hub

data class Review(
    val id: Int,
    val package_name: String,
    val author: String,
    val rating: Int,
    val comment: String,
    val created_at: String
)

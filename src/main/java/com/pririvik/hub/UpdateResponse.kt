/*
 * Reply to an update query: one UpdateItem per package that has a newer version.
 */
package com.pririvik.hub

data class UpdateResponse(
    val updates: List<UpdateItem>
)

/*
 * Turns an item content-type function into an index-based one, so a lazy list can ask for the type
 * by position instead of by item.
 */
package com.pririvik.hub

// Maps a list index to the content type of the item at that position.
class ScreenshotsContentTypeLambda(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}

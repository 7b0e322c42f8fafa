/*
 * Turns an item key function into an index-based one by first looking up the item at that position
 * in the list.
 */
package com.pririvik.hub

// Maps a list index to the key of the item at that position.
class ScreenshotsKeyLambda(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }

}

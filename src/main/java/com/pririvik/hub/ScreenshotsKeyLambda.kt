/*
 * Turns an item key function into an index-based one by first looking up the item at that position
 * in the list.
 */
package com.pririvik.hub

// Maps a list index to the key of the item at that position.
class ScreenshotsKeyLambda(private val key: Function1<Any?, Any>, private val items: List<Any?>) : Function1<@kotlin.ParameterName(name = "index") kotlin.Int, kotlin.Any> {

    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }

}

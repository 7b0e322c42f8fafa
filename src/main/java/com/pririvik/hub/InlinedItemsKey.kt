/*
 * Turns an item-based key function into an index-based one by first looking up items[i].
 */
package com.pririvik.hub

/* Maps an item index to the key of the item at that position. */
class InlinedItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside 0 until items.size throws from List.get before key is called.
     */
    override fun invoke(i: Int): Any? {
        return key(items[i])
    }
}

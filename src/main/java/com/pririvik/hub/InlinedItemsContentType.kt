/*
 * Lets callers query an item's content type by its index; an index outside the list throws from
 * List.get.
 */
package com.pririvik.hub

/* Maps an item index to the content type of the item at that position. */
class InlinedItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}

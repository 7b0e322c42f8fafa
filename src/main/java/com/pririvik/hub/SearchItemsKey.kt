/*
 * Turns a per-app key selector into a key lookup by list index.
 */
package com.pririvik.hub

class SearchItemsKey(
    private val key: (AppInfo) -> Any,
    private val items: List<AppInfo>
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

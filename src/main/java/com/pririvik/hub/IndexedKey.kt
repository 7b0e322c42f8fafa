/*
 * Adapts a per-AppInfo key function to index lookups into items.
 */
package com.pririvik.hub

class IndexedKey(private val key: (AppInfo) -> Any, val items:List<AppInfo>) : (Int) -> Any{
    override fun invoke(index: Int): Any {
        return key(items[index])
    }

}

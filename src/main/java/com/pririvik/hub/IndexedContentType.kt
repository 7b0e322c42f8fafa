/*
 * Maps a list index to its item's content type via contentType.
 */
package com.pririvik.hub

class IndexedContentType(private val contentType: (AppInfo) -> Any?, val items:List<AppInfo>) : (Int) -> Any?{
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}

/*
 * Turns a per-app content-type selector into a lookup by list index.
 */
package com.pririvik.hub

class SearchItemsContentType(
    private val contentType: (AppInfo) -> Any?,
    private val items: List<AppInfo>
) : (Int) -> Any? {
    /**
     * A null from contentType is returned unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

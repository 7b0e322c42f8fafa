/*
 * Content-type function that returns null for every item.
 */
package com.pririvik.hub

// Default content type for a screenshot item: none.
object ScreenshotsDefaultContentType : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? {
        return null
    }

}

/*
 * Singleton function that ignores its argument and always returns null.
 */
package com.pririvik.hub

// Default per-item content type: every item gets none.
object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}

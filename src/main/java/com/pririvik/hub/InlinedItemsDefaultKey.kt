/*
 * Exposes one shared instance through a JvmField, so Java code reads it as a static field.
 */
package com.pririvik.hub

/* Default key function for lazy list items: every item gets a null key. */
class InlinedItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = InlinedItemsDefaultKey()
    }
}

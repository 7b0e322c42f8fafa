/*
 * Deletes the cache directory tree, then shows a short confirmation toast.
 */
package com.pririvik.hub

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun clearCache(context: Context) {
    val cacheDir = context.cacheDir
    cacheDir.deleteRecursively()
    // Toast display needs the main thread, so this step switches there.
    withContext(Dispatchers.Main) {
        Toast.makeText(context, "Кэш очищен", Toast.LENGTH_SHORT).show()
    }
}

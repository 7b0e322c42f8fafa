/*
 * Runs one request-then-download step in a coroutine; the suspend API call must finish before the
 * download starts.
 */
package com.pririvik.hub

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Fetches the APK link for the package and starts the download; a failed request shows a toast.
suspend fun requestDownload(pkg: String, context: Context, scope: CoroutineScope, detail: MutableState<AppDetailResponse?>) {
    try {
        val res = ApiClient.api.getDownloadUrl(pkg, DownloadRequest())
        // Both a successful status and a non-null link are required, so a 200 response without
        // apkUrl also shows the error toast.
        if (res.isSuccessful && res.body()?.apkUrl != null) {
            appDetailStartDownload(pkg, scope, detail, context, res.body()!!.apkUrl)
        } else {
            Toast.makeText(context, "Ошибка получения ссылки", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Ошибка получения ссылки", Toast.LENGTH_SHORT).show()
    }
}

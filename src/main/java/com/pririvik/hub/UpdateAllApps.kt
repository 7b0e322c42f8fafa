/*
 * Downloads, checks and installs every pending update one after another, publishing per-package
 * progress to DownloadManagerState as it goes. The isUpdatingAll flag is raised for the whole run.
 * When the run ends, or stops at an error with a toast, the update list is fetched again.
 */
package com.pririvik.hub

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun updateAllApps(
    context: Context,
    isUpdatingAll: MutableState<Boolean>,
    updateItems: MutableState<List<UpdateItem>>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>
) {
    try {
        // Raised before the first download so the UI can reflect the batch run while it lasts.
        isUpdatingAll.value = true

        // updateItems.value is read once, so the loop walks the list as it stood at the start;
        // items run strictly in sequence because each download is awaited.
        for (item in updateItems.value) {
            DownloadManagerState.update(
                item.packageName,
                DownloadProgress(item.packageName, 0)
            )

            // The progress callback rewrites the package's entry on each report, replacing the 0%
            // entry set just above.
            val file = downloadApkSuspend(
                context = context,
                url = item.latestVersion.apkUrl!!,
                expectedPackageName = item.packageName,
            ) { progress ->
                DownloadManagerState.update(
                    item.packageName,
                    DownloadProgress(item.packageName, progress)
                )
            }

            // Install only when the download succeeded and the checksum matches
            if (file != null && verifySha256(file, item.latestVersion.sha256)) {
                // Marked COMPLETED before installation starts, so this status reflects the
                // verified download rather than the install result.
                DownloadManagerState.update(
                    item.packageName,
                    DownloadProgress(item.packageName, 100, Status.COMPLETED)
                )
                // The installer call is moved to the IO dispatcher; the loop waits for it before
                // continuing.
                withContext(Dispatchers.IO) {
                    installApkWithPackageInstaller(context, file, item.packageName)
                }
                // Pauses one second after each install before the next package's download begins.
                delay(1000)
            } else {
                // A null file and a checksum mismatch both land here with the same message.
                DownloadManagerState.update(
                    item.packageName,
                    DownloadProgress(item.packageName, 0, Status.FAILED, "Ошибка хеша")
                )
            }
        }
    } catch (e: Exception) {
        // A missing link or a failed download or install ends the run here.
        Toast.makeText(context, "Ошибка обновления", Toast.LENGTH_SHORT).show()
    } finally {
        isUpdatingAll.value = false
        // Refetching replaces updateItems, so installed packages should drop out of the pending
        // list.
        fetchUpdates(scope, context, updateItems, isLoading)
    }
}

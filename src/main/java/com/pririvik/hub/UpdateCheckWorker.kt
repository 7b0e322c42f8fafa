/*
 * Background job that counts updates for the launchable installed apps and posts one notification
 * when any exist. It first reads the auto-update setting from DataStore. It then lists installed
 * packages with the call that suits the API level and sends them to ApiClient in batches, adding
 * up the updates each response reports. Any exception makes WorkManager retry the job.
 */
package com.pririvik.hub

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class UpdateCheckWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        return try {
            val context = applicationContext
            // An unset AUTO_UPDATE counts as enabled, so only an explicit false ends the job
            // early, and it does so with success rather than retry.
            val autoUpdate = context.dataStore.data.map { it[PrefsKeys.AUTO_UPDATE] ?: true }
            if (!autoUpdate.first()) return Result.success()

            val updatesCount = findUpdates(context).size

            if (updatesCount > 0) {
                NotificationHelper.showNotification(context, "Доступны обновления", "Обновите $updatesCount приложений", 2)
            }
            Result.success()
        } catch (e: Exception) {
            Result.retry()
        }
    }
}

/**
 * Asks the backend for updates of the launchable installed apps; the worker counts them and
 * MyAppsScreen lists them.
 */
suspend fun findUpdates(context: Context): List<UpdateItem> {
    val pm = context.packageManager
    // Android 13 (Tiramisu) and later use the PackageInfoFlags overload; older levels use
    // the int-flags form, both with no extra flags.
    val installedApps = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        pm.getInstalledPackages(PackageManager.PackageInfoFlags.of(0))
    } else {
        pm.getInstalledPackages(0)
    }
    
    // Only packages with a launcher intent are kept, so apps without a launcher entry are
    // never sent to the server.
    val targetApps = installedApps.filter { pm.getLaunchIntentForPackage(it.packageName) != null }
    val updates = mutableListOf<UpdateItem>()
    
    // Query in batches of 50 packages, each as "packageName:versionCode"
    targetApps.chunked(50).forEach { chunk ->
        val packagesParam = chunk.joinToString(",") { "${it.packageName}:${it.longVersionCode}" }
        // Each batch is one request: 120 apps give three calls of 50, 50 and 20 packages,
        // while an empty list makes no call and leaves the count at zero.
        val response = ApiClient.api.getUpdates(packagesParam)
        // The list gathers the update entries of all batches, so the count covers every
        // batch.
        updates += response.updates
    }
    return updates
}

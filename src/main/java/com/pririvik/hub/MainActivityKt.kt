package com.pririvik.hub

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Suspend block run in a coroutine scope that passes the current download progress to the callback
private fun reportProgress(onProgress: (Int) -> Unit, progress: Int): suspend CoroutineScope.() -> Unit = {
    onProgress(progress)
}

// Downloads the APK at url into cache/apk/<package>.apk, handing each new whole percent to
// onProgress on the main thread; null when the download fails.
suspend fun downloadApkSuspend(
    context: Context,
    url: String,
    expectedPackageName: String,
    onProgress: (Int) -> Unit
): File? = withContext(Dispatchers.IO) {
    try {
        val file = File(File(context.cacheDir, "apk").apply { mkdirs() }, "$expectedPackageName.apk")
        val connection = URL(url).openConnection() as HttpURLConnection
        if (connection.responseCode != HttpURLConnection.HTTP_OK) return@withContext null
        val total = connection.contentLengthLong
        connection.inputStream.use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(8192)
                var done = 0L
                var reported = -1
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    done += read
                    val progress = if (total > 0) (done * 100 / total).toInt() else 0
                    if (progress != reported) {
                        reported = progress
                        withContext(Dispatchers.Main, reportProgress(onProgress, progress))
                    }
                }
            }
        }
        file
    } catch (e: Exception) {
        null
    }
}

// True only when the file's SHA-256 equals the expected hex digest; a missing digest fails.
fun verifySha256(file: File, expected: String?): Boolean {
    if (expected == null) return false
    val digest = MessageDigest.getInstance("SHA-256").digest(file.readBytes())
    return digest.joinToString("") { "%02x".format(it) }.equals(expected, ignoreCase = true)
}

// Writes the APK into a PackageInstaller session and commits it; the result comes back to
// InstallReceiver, which gets the file's path in apk_path for the legacy fallback.
fun installApkWithPackageInstaller(context: Context, file: File, pkg: String) {
    val installer = context.packageManager.packageInstaller
    val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
    params.setAppPackageName(pkg)
    val sessionId = installer.createSession(params)
    installer.openSession(sessionId).use { session ->
        session.openWrite(pkg, 0, file.length()).use { output -> file.inputStream().use { it.copyTo(output) } }
        val intent = Intent(context, InstallReceiver::class.java).putExtra("apk_path", file.absolutePath)
        val pending = PendingIntent.getBroadcast(context, sessionId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        session.commit(pending.intentSender)
    }
}

// Hands the APK to the system installer through the FileProvider of R.xml.file_paths.
fun installApkLegacy(context: Context, file: File) {
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val intent = Intent(Intent.ACTION_VIEW)
        .setDataAndType(uri, "application/vnd.android.package-archive")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

fun canInstallPackages(context: Context): Boolean = context.packageManager.canRequestPackageInstalls()

fun hasEnoughSpace(context: Context, size: Long): Boolean = context.cacheDir.usableSpace > size

// Opens the system screen where the user allows this app to install packages.
fun promptInstallPermission(context: Context) {
    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

// Downloads the app's APK with its progress in DownloadManagerState and a notification, checks it
// against the latest version's sha256 and installs it; a failed step leaves a FAILED entry.
fun appDetailStartDownload(
    pkg: String,
    scope: CoroutineScope,
    detail: MutableState<AppDetailResponse?>,
    context: Context,
    apkUrl: String
) {
    val app = detail.value!!
    scope.launch {
        DownloadManagerState.update(pkg, DownloadProgress(app.name, 0))
        val file = downloadApkSuspend(context, apkUrl, pkg) { progress ->
            DownloadManagerState.update(pkg, DownloadProgress(app.name, progress))
            NotificationHelper.showDownloadNotification(context, app.name, progress)
        }
        NotificationHelper.hideDownloadNotification(context, app.name)
        val error = when {
            file == null -> "Ошибка загрузки"
            !verifySha256(file, app.latestVersion?.sha256) -> "Ошибка хеша"
            else -> null
        }
        if (error != null) {
            file?.delete()
            DownloadManagerState.update(pkg, DownloadProgress(app.name, 0, Status.FAILED, error))
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
        } else {
            DownloadManagerState.update(pkg, DownloadProgress(app.name, 100, Status.COMPLETED))
            withContext(Dispatchers.IO) { InstallDownloadedApk(context, file!!, pkg)() }
        }
    }
}

fun formatSize(size: Long): String = when {
    size >= 1024 * 1024 -> String.format("%.1f МБ", size / (1024.0 * 1024))
    size >= 1024 -> String.format("%.1f КБ", size / 1024.0)
    else -> "$size Б"
}

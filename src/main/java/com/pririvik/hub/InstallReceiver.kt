/*
 * Handles PackageInstaller result broadcasts: a toast on success, the system's confirmation screen
 * when the install waits for the user, nothing on user abort, a signature-conflict toast, and
 * otherwise a retry through installApkLegacy with the file path carried in the intent.
 */
package com.pririvik.hub

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.widget.Toast
import androidx.core.content.IntentCompat
import java.io.File

class InstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing status extra counts as STATUS_FAILURE, so it falls into the else branch.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        // Defaults to empty so the contains checks below never meet null.
        val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: ""

        when (status) {
            PackageInstaller.STATUS_SUCCESS -> {
                Toast.makeText(context, "Установлено!", Toast.LENGTH_SHORT).show()
            }
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // The system's confirmation screen comes in EXTRA_INTENT and is started from here.
                IntentCompat.getParcelableExtra(intent, Intent.EXTRA_INTENT, Intent::class.java)
                    ?.let { context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            }
            PackageInstaller.STATUS_FAILURE_ABORTED -> {
                // Установка отменена
            }
            else -> {
                if (message.contains("INSTALL_FAILED_UPDATE_INCOMPATIBLE") || message.contains("signatures do not match")) {
                    Toast.makeText(context, "Ошибка: Подписи не совпадают. Удалите старую версию приложения и установите заново.", Toast.LENGTH_LONG).show()
                } else {
                    // Without an apk_path extra, nothing is done for this failure.
                    val apkPath = intent.getStringExtra("apk_path")
                    if (apkPath != null) installApkLegacy(context, File(apkPath))
                }
            }
        }
    }
}

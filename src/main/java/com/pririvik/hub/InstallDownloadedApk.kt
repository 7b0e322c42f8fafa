/*
 * Packages an APK install as a no-argument function, capturing context, file and package name now
 * and installing only when invoked.
 */
package com.pririvik.hub

import android.content.Context
import java.io.File

class InstallDownloadedApk(
    private val context: Context,
    private val file: File,
    private val pkg: String
) : () -> Unit {
    override fun invoke() {
        installApkWithPackageInstaller(
            context,
            file,
            pkg
        )
    }
}

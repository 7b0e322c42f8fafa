/*
 * Renders the action buttons for one package on an app detail screen, inside a lazy list item. It
 * reads this package's download entry from DownloadManagerState and the caller's installed-version
 * state, then picks one of three modes: open, update or install. The main button either launches
 * the installed app or runs the install checks in order, ending in either a password dialog flag
 * or a requestDownload coroutine. When the package is installed, a second button asks the system
 * to uninstall it. The caller owns all the state and passes it in as MutableState holders.
 */
package com.pririvik.hub

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun LazyItemScope.AppDetailActionItem(
    pkg: String,
    detail: MutableState<AppDetailResponse?>,
    isInstalled: MutableState<Boolean>,
    installedVersionCode: MutableState<Int>,
    context: Context,
    scope: CoroutineScope,
    showPasswordDialog: MutableState<Boolean>
) {
    // Null when no download has been recorded for this package, which counts as not downloading.
    val currentProgress = DownloadManagerState.downloads[pkg]
    val isDownloading = currentProgress?.status == Status.DOWNLOADING
    // Requires detail to be loaded before this item is composed. A missing latest version yields
    // 0, so hasNewVersion can then never be true: installed 5 with latest 7 gives update, while
    // installed 5 with no latest version gives open.
    val currentVersionCode = detail.value!!.latestVersion?.versionCode ?: 0
    val hasNewVersion = isInstalled.value && installedVersionCode.value < currentVersionCode

    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Amber marks the update state; open and install both use the theme primary color.
        val btnColor = if (hasNewVersion) Color(0xFFFBBF24) else MaterialTheme.colorScheme.primary

        Button(
            onClick = {
                if (isInstalled.value && !hasNewVersion) {
                    // Installed and current, so open it; if the package has no launch intent the
                    // result is null and the tap does nothing.
                    val intent = context.packageManager.getLaunchIntentForPackage(pkg)
                    if (intent != null) context.startActivity(intent)
                } else {
                    // Checks run in this order: install permission, then free space for the latest
                    // version's size (0 when there is none), then privacy. A failed permission
                    // check sends the user to grant it instead of installing.
                    if (canInstallPackages(context)) {
                        if (hasEnoughSpace(context, detail.value!!.latestVersion?.size ?: 0L)) {
                            // Private apps only raise the password dialog flag, and this branch
                            // does not start the install.
                            if (detail.value!!.isPrivate) {
                                showPasswordDialog.value = true
                            } else {
                                scope.launch {
                                    requestDownload(pkg, context, scope, detail)
                                }
                            }
                        } else {
                            Toast.makeText(
                                context,
                                "Недостаточно места",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        promptInstallPermission(context)
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            enabled = !isDownloading,
            colors = ButtonDefaults.buttonColors(containerColor = btnColor)
        ) {
            // The null check is repeated so the smart cast lets the lambdas below read progress
            // without unwrapping.
            if (isDownloading && currentProgress != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    LinearProgressIndicator(
                        progress = { currentProgress.progress / 100f },
                        modifier = Modifier.width(120.dp),
                        color = Color.White,
                        trackColor = Color.White.copy(alpha = 0.2f)
                    )
                    Spacer(Modifier.width(12.dp))
                    // Progress is a whole percent (0–100), as in every DownloadProgress.
                    Text("${currentProgress.progress}%")
                }
            } else {
                // Update is checked before open because an outdated installed app has both flags
                // set.
                Text(
                    when {
                        hasNewVersion -> "ОБНОВИТЬ"
                        isInstalled.value -> "ОТКРЫТЬ"
                        else -> "УСТАНОВИТЬ"
                    },
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp
                )
            }
        }

        if (isInstalled.value) {
            Spacer(modifier = Modifier.height(8.dp))
            OutlinedButton(
                onClick = {
                    try {
                        // ACTION_DELETE with a package: URI targets the system uninstaller for
                        // this package. NEW_TASK lets the start succeed when context is not an
                        // activity.
                        val intent = Intent(Intent.ACTION_DELETE).apply {
                            data = Uri.parse("package:$pkg")
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        // Any failure to start the uninstaller shows up as a short toast with the
                        // exception message and is not rethrown.
                        Toast.makeText(
                            context,
                            "Ошибка: ${e.message}",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.Red)
            ) {
                Text("УДАЛИТЬ", fontWeight = FontWeight.Bold, fontSize = 16.sp)
            }
        }
    }
}

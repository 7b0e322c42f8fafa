/*
 * Robolectric tests of downloading and installing. They cover a public app downloaded, checked and
 * committed as an installer session, a forged hash and an app with no version both failing, a
 * private app behind a password, each result InstallReceiver handles, and the Open, Update and
 * Uninstall buttons for installed packages. Download state lives in the shared
 * DownloadManagerState map, which AppRule empties before each test, and awaitStatus polls that
 * map. The allowInstalls step runs after the rules, so the activity already exists when the
 * package manager is told to allow install requests.
 */
package com.pririvik.hub

import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class InstallTest {
    @get:Rule(order = 0) val app = AppRule()
    @get:Rule(order = 1) val rule = composeRule()
    /**
     * These are getters so they are read from the running activity when used. started takes the
     * next activity launch the shadow has recorded.
     */
    private val installer get() = rule.activity.packageManager.packageInstaller
    private val started get() = shadowOf(rule.activity).nextStartedActivity

    @Before fun allowInstalls() = shadowOf(app.context.packageManager).setCanRequestPackageInstalls(true)

    private fun awaitStatus(pkg: String, status: Status) = rule.awaitThat { DownloadManagerState.downloads[pkg]?.status == status }

    @Test fun installingAPublicAppDownloadsChecksAndCommitsASession() {
        // A 40% entry is put in the map before the screen opens, to check that the detail screen
        // shows the shared state. The entry is then removed so the install starts from nothing.
        DownloadManagerState.update("com.example.weather", DownloadProgress("Погода", 40))
        rule.openApp("Погода")
        rule.onNodeWithText("40%").assertExists()
        DownloadManagerState.downloads = emptyMap()
        rule.onNodeWithText("УСТАНОВИТЬ").performClick()
        awaitStatus("com.example.weather", Status.COMPLETED)
        // The download has to end in an installer session for this package, not just in the
        // COMPLETED status.
        rule.awaitThat { installer.allSessions.any { it.appPackageName == "com.example.weather" } }
        rule.onNodeWithText("Downloads").performClick()
        rule.await("Готово • 100%")
    }

    @Test fun bytesThatDoNotMatchTheHashOrAnAppWithoutAVersionFailAndAreNotInstalled() {
        // The real detail is fetched straight from the stub. The copy passed as state has a forged
        // sha256, while the download URL is still the real one.
        val detail = runBlocking { ApiClient.api.getAppDetail("com.example.calc") }
        val forged = detail.copy(latestVersion = detail.latestVersion!!.copy(sha256 = "00".repeat(32)))
        // Started on the UI thread with its own MainScope, not tied to any screen. The forged
        // detail is expected to fail with the hash error.
        rule.runOnUiThread { appDetailStartDownload(detail.packageName, MainScope(), mutableStateOf(forged), app.context, detail.latestVersion!!.apkUrl!!) }
        awaitStatus("com.example.calc", Status.FAILED)
        assertEquals("Ошибка хеша", DownloadManagerState.downloads.getValue("com.example.calc").errorMessage)
        // Карты fails through the normal install button. The final count of zero sessions shows
        // that neither failure reached the installer.
        rule.openApp("Карты")
        rule.onNodeWithText("УСТАНОВИТЬ").performClick()
        awaitStatus("com.example.maps", Status.FAILED)
        assertEquals(0, installer.allSessions.size)
    }

    @Test fun aPrivateAppRefusesAWrongPasswordAndDownloadsWithTheRightOne() {
        rule.openApp("Командный чат")
        rule.onNodeWithText("УСТАНОВИТЬ").performClick()
        val field = rule.onNode(hasSetTextAction() and hasText("Пароль"))
        // performTextReplacement replaces the field's text, so the second password does not get
        // appended to "guess".
        field.performTextReplacement("guess")
        rule.onNodeWithText("Скачать").performClick()
        rule.await("Неверный пароль")
        field.performTextReplacement("team2026")
        rule.onNodeWithText("Скачать").performClick()
        awaitStatus("com.example.teamchat", Status.COMPLETED)
    }

    @Test fun installReceiverHandlesEachResult() {
        // Builds the intent the system installer would send, with the status, an optional confirm
        // intent, a message and an apk_path extra, and passes it straight to onReceive.
        fun receive(status: Int, message: String? = null, apk: File? = null, confirm: Intent? = null) = InstallReceiver().onReceive(
            app.context, Intent().putExtra(PackageInstaller.EXTRA_STATUS, status).putExtra(Intent.EXTRA_INTENT, confirm)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, message).putExtra("apk_path", apk?.path)
        )
        receive(PackageInstaller.STATUS_SUCCESS)
        assertEquals("Установлено!", ShadowToast.getTextOfLatestToast())
        // An abort adds no toast, so the count stays at the one from the success.
        receive(PackageInstaller.STATUS_FAILURE_ABORTED)
        assertEquals(1, ShadowToast.shownToastCount())
        // A conflict whose message reports a signature mismatch has to be shown as the Russian
        // signatures message.
        receive(PackageInstaller.STATUS_FAILURE_CONFLICT, "INSTALL_FAILED_UPDATE_INCOMPATIBLE: signatures do not match")
        assertEquals(true, ShadowToast.getTextOfLatestToast().startsWith("Ошибка: Подписи не совпадают"))
        // A plain failure with no APK path starts no activity.
        receive(PackageInstaller.STATUS_FAILURE)
        assertNull(shadowOf(app.context as android.app.Application).nextStartedActivity)
        // The file is placed under cacheDir/apk, so the FileProvider URI checked below ends in
        // /apk/x.apk. A failure with a file present must fall back to opening that APK with
        // ACTION_VIEW.
        val apk = File(app.context.cacheDir, "apk/x.apk").apply { parentFile!!.mkdirs(); writeText("apk") }
        receive(PackageInstaller.STATUS_FAILURE, "INSTALL_FAILED_INTERNAL_ERROR", apk)
        val intent = shadowOf(app.context as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", intent.action to intent.type)
        assertEquals("content://com.pririvik.hub.fileprovider/apk/x.apk", intent.data.toString())
        // When the installer needs the user's approval, the confirm intent it supplied is started
        // as it is.
        receive(PackageInstaller.STATUS_PENDING_USER_ACTION, apk = apk, confirm = Intent("android.content.pm.action.CONFIRM_INSTALL"))
        assertEquals("android.content.pm.action.CONFIRM_INSTALL", shadowOf(app.context as android.app.Application).nextStartedActivity.action)
    }

    @Test fun anInstalledAppOpensAnOlderOneOffersTheUpdateAndUninstallStartsTheUninstaller() {
        // The notes package is installed at version 3 and chess at version 1. The test expects
        // Заметки to count as current and Шахматы to be offered an update.
        app.install("com.example.notes", 3)
        app.install("com.example.chess", 1)
        rule.openApp("Заметки")
        rule.onNodeWithText("ОТКРЫТЬ").performClick()
        // install() registered a launcher activity for the package, so Open can start it.
        assertEquals("com.example.notes", started.`package`)
        rule.onNodeWithText("УДАЛИТЬ").performClick()
        assertEquals(Intent.ACTION_DELETE to "package:com.example.notes", started.let { it.action to it.dataString })
        // Back goes from Заметки's detail screen to the home list, where openApp can find the next
        // app.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.openApp("Шахматы")
        rule.onNodeWithText("ОБНОВИТЬ").assertExists()
    }
}

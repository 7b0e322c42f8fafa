package com.pririvik.hub

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.content.FileProvider
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubs.StoreStub

/**
 * Outer rule of every test: starts the stub backend once per Robolectric sandbox, points ApiClient
 * at it, and clears the DataStore and the downloads; a userId > 0 is stored as signed in.
 */
class AppRule(private val userId: Int = 1) : ExternalResource() {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        System.setProperty("pririvik.api.url", stub.url + "/")
        val user = stub.users.find { it.id == userId }
        runBlocking {
            context.dataStore.edit {
                it.clear()
                if (user != null) {
                    it[PrefsKeys.USER_ID] = user.id
                    it[PrefsKeys.USER_NAME] = user.display_name
                    it[PrefsKeys.USER_LOGIN] = user.username
                }
            }
        }
        DownloadManagerState.downloads = emptyMap()
        stub.requests.clear()
        // FileProvider keeps its roots from the first test's data folder; each test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    fun prefs(): Preferences = runBlocking { context.dataStore.data.first() }

    // Installs a launchable package of that version into Robolectric's PackageManager.
    fun install(pkg: String, versionCode: Long) {
        val pm = shadowOf(context.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg; longVersionCode = versionCode })
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg)
        pm.addResolveInfoForIntent(launcher, ResolveInfo().apply { activityInfo = ActivityInfo().also { it.packageName = pkg; it.name = "Main" } })
    }

    companion object {
        var stub: StoreStub = StoreStub().start()
    }
}

// The app's coroutines resume on the main thread, as on a device, not on the test's dispatcher.
@OptIn(ExperimentalTestApi::class)
fun composeRule() = createAndroidComposeRule<MainActivity>(Dispatchers.Main)

fun ComposeTestRule.await(text: String) = awaitThat { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

// Opens an app's detail screen from the home list.
fun ComposeTestRule.openApp(name: String) {
    await("Все приложения")
    onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(name))
    onNodeWithText(name).performClick()
    await("Описание")
}

// Waits for the condition, letting the main looper (and so the app's coroutines) run meanwhile.
fun ComposeTestRule.awaitThat(condition: () -> Boolean) = waitUntil(10_000) { waitForIdle(); condition() }

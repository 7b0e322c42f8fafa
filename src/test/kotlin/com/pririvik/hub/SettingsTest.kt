/*
 * Drives the settings screen through Compose test actions, each test first clicking "Settings". It
 * checks the outcome in stored preferences, the cache directory, rendered pixels and the bug
 * reports the backend stub received. The switch test must survive an activity recreation, and the
 * reset test must end on the sign-in screen ("Вход") with no preferences left.
 */
package com.pririvik.hub

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Native graphics mode lets background() read real rendered pixels from the window.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    @get:Rule(order = 0) val app = AppRule()
    @get:Rule(order = 1) val rule = composeRule()

    // The switches in screen order: Wi-Fi only, auto update, dark theme.
    private fun switch(label: String) = rule.onAllNodes(isToggleable())[listOf("Только по Wi-Fi", "Автообновление", "Тёмная тема").indexOf(label)]
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    // Brightness (0–255) of the screen's background, at its left edge.
    private fun background(): Int {
        val root = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        // Only the green channel is read: a white background gives 255 and a black one 0, so the
        // test's thresholds of 200 and 60 tell light from dark.
        return Color.green(bitmap.getPixel(4, root.height / 2))
    }

    @Test fun switchesStoreTheirValuesShowThemAfterARestartAndDarkThemeDarkens() {
        rule.onNodeWithText("Settings").performClick()
        rule.await("Только по Wi-Fi")
        assertTrue(background() > 200)
        // One click on each switch turns them on, off and on, which is what the assertions after
        // the restart expect.
        switch("Только по Wi-Fi").performClick()
        switch("Автообновление").performClick()
        switch("Тёмная тема").performClick()
        rule.awaitThat { app.prefs().let { it[PrefsKeys.WIFI_ONLY] == true && it[PrefsKeys.AUTO_UPDATE] == false && it[PrefsKeys.IS_DARK_THEME] == true } }
        // Recreating the activity drops its in-memory state, so the switches below can only show
        // values read back from storage.
        rule.activityRule.scenario.recreate()
        rule.await("Только по Wi-Fi")
        switch("Только по Wi-Fi").assertIsOn()
        switch("Автообновление").assertIsOff()
        switch("Тёмная тема").assertIsOn()
        assertTrue(background() < 60)
    }

    @Test fun clearCacheEmptiesTheCacheAndResetSignsOut() {
        // mkdirs must run first because writeText does not create the missing apk directory.
        val cached = File(rule.activity.cacheDir, "apk/old.apk").apply { parentFile!!.mkdirs(); writeText("old") }
        rule.onNodeWithText("Settings").performClick()
        rule.await("Анна")
        click("Очистить кэш")
        rule.awaitThat { !cached.exists() }
        click("Сбросить настройки")
        rule.await("Вход")
        assertEquals(emptyMap<Any, Any>(), app.prefs().asMap())
    }

    @Test fun aBugReportReachesTheBackendWithTheDeviceAndUser() {
        rule.onNodeWithText("Settings").performClick()
        // onNode requires exactly one text field on the screen, and scrolling brings that field
        // into view before typing.
        rule.onNode(hasSetTextAction()).performScrollTo().performTextInput("Не открывается")
        click("Отправить отчёт")
        rule.await("Отчёт отправлен")
        val report = AppRule.stub.bugReports.last()
        assertEquals("Не открывается" to 1, report["message"].asString to report["user_id"].asInt)
        assertTrue(report["device_info"].asString.contains(Build.MODEL))
    }
}

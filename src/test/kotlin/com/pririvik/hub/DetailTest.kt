/*
 * Robolectric tests of the app detail screen: its header, the screenshot viewer, and posting
 * reviews, both when it works and when it fails. Each test opens an app from the home list through
 * openApp, then scrolls the screen's first scrollable node to reach lower sections. Reviews are
 * checked on the screen and also through the stub's record of what it received.
 */
package com.pririvik.hub

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    @get:Rule(order = 0) val app = AppRule()
    @get:Rule(order = 1) val rule = composeRule()

    /**
     * The retry is needed because the wanted node may not be loaded yet. performScrollToNode
     * throws until it is, and runCatching turns that into false so waitUntil tries again.
     */
    private fun scrollTo(text: String) = rule.waitUntil(10_000) {
        runCatching { rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }
    /**
     * The button may be below the visible area, so it is scrolled into view before the click.
     */
    private fun send() = rule.onNodeWithText("Отправить").performScrollTo().performClick()
    /**
     * The review box is the screen's only text field. The getter finds it again on every use.
     */
    private val reviewField get() = rule.onNode(hasSetTextAction())

    @Test fun detailShowsTheAppAndAScreenshotOpensFullScreen() {
        rule.openApp("Заметки")
        listOf("Северная студия", "★ 5.0 • 1200", "Заметки с папками", "Скриншоты").forEach { rule.onNodeWithText(it, substring = true).assertExists() }
        scrollTo("Погода")
        scrollTo("Пользуюсь каждый день.")
        rule.onNodeWithText("Анна  ★★★★★").assertExists()
        scrollTo("Скриншоты")
        // Matches nodes that scroll horizontally, which here is the screenshot row. Its first
        // clickable child opens the full-screen image, and clicking that image closes it again.
        val horizontal = SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange)
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(horizontal)).onFirst().performClick()
        rule.onNodeWithContentDescription("Скриншот").performClick()
        rule.onNodeWithContentDescription("Скриншот").assertDoesNotExist()
    }

    @Test fun reviewIsPostedWithTheStoredUserAndTheListReloads() {
        rule.openApp("Шахматы")
        scrollTo("Отправить")
        rule.onNodeWithText("Отправить").assertIsNotEnabled()
        reviewField.performTextInput("   ")
        // Spaces alone still leave the button disabled.
        rule.onNodeWithText("Отправить").assertIsNotEnabled()
        // performTextInput appends to the spaces, so the field now holds "   Отличная игра". The
        // substring search below still finds the review.
        reviewField.performTextInput("Отличная игра")
        send()
        // The placeholder coming back shows the field was cleared after a successful send.
        rule.await("Напишите отзыв...")
        scrollTo("Отличная игра")
        // The stub's last review carries the stored user's name, and a rating of 5 even though the
        // test never touches the stars.
        assertEquals("Анна" to 5, AppRule.stub.reviews.last().let { it.author to it.rating })
    }

    @Test fun aFailedSendKeepsTheText() {
        rule.openApp("Шахматы")
        // The stored user id is changed to 999 after the screen has opened. The send is then
        // expected to fail.
        runBlocking { app.context.dataStore.edit { it[PrefsKeys.USER_ID] = 999 } }
        scrollTo("Отправить")
        reviewField.performTextInput("Не дойдёт")
        send()
        rule.awaitThat { ShadowToast.getTextOfLatestToast() == "Ошибка отправки" }
        // After the failure, the typed text is still in the field.
        rule.onNode(hasSetTextAction() and hasText("Не дойдёт")).assertExists()
    }
}

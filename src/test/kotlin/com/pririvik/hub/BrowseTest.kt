/*
 * Robolectric UI tests of browsing: the tab bar, going from home to a detail screen, search with
 * its stored history, the history's limit, and a developer's page. AppRule has order 0, so the
 * DataStore holds the signed-in user and ApiClient points at the stub before the compose rule
 * starts MainActivity. The tests drive the app through visible text and use await to wait for the
 * backend's data to show.
 */
package com.pririvik.hub

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.mutablePreferencesOf
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    @get:Rule(order = 0) val app = AppRule()
    @get:Rule(order = 1) val rule = composeRule()

    /**
     * This asserts at once without waiting, so it is only called after an await shows the screen
     * has loaded.
     */
    private fun gone(text: String) = rule.onNodeWithText(text, substring = true).assertDoesNotExist()

    @Test fun storedUserStartsOnHomeAndTheBarSwitchesTabs() {
        rule.await("Все приложения")
        // Each pair is a tab label and a text that only that tab's screen shows. Ending on Home
        // checks that the bar also leads back.
        listOf("Search" to "Поиск приложений", "My Apps" to "Обновления", "Downloads" to "Нет загрузок", "Settings" to "Настройки", "Home" to "Все приложения")
            .forEach { (tab, text) -> rule.onNodeWithText(tab).performClick(); rule.await(text) }
    }

    @Test fun homeAppOpensItsDetail() {
        rule.await("Погода")
        rule.onNodeWithText("Погода").performClick()
        rule.await("Прогноз по часам")
    }

    @Test fun searchFindsByNameStoresTheQueryAndShowsHistory() {
        rule.onNodeWithText("Search").performClick()
        val field = rule.onNode(hasSetTextAction())
        // "zzz" matches no app, which checks the empty-result message.
        field.performTextInput("zzz")
        rule.await("Ничего не найдено")
        field.performTextReplacement("шах")
        rule.await("Шахматы")
        // Checks that results are filtered, not that the whole list is shown.
        gone("Заметки")
        rule.onNodeWithText("Шахматы").performClick()
        rule.await("Десять уровней")
        assertEquals(setOf("шах"), app.prefs()[PrefsKeys.SEARCH_HISTORY])
        // Going back returns to search with "шах" still in the field. Clearing it makes results
        // null, so the history appears.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        field.performTextReplacement("")
        rule.await("История поиска")
        rule.onNodeWithText("шах").performClick()
        rule.await("Шахматы")
    }

    @Test fun searchHistoryKeepsTenWithoutRepeats() {
        // Runs saveSearch on in-memory preferences, with no UI. After q1 to q12 and a second q12,
        // only the last ten remain, q3 to q12, the repeat is not stored twice, and q12 stays last.
        val prefs = mutablePreferencesOf()
        (1..12).forEach { saveSearch(prefs, "q$it") }
        saveSearch(prefs, "q12")
        assertEquals((3..12).map { "q$it" }, prefs[PrefsKeys.SEARCH_HISTORY]!!.toList())
    }

    /**
     * Северная студия is the developer shown on Заметки's detail screen. Its page must list
     * Командный чат and Калькулятор and leave out Погода and Шахматы.
     */
    @Test fun developerPageListsOnlyThatDevelopersApps() {
        rule.await("Заметки")
        rule.onNodeWithText("Заметки").performClick()
        rule.await("Описание")
        rule.onNodeWithText("Северная студия").performClick()
        rule.await("Командный чат")
        rule.await("Калькулятор")
        gone("Погода")
        gone("Шахматы")
    }
}

/*
 * Starts with AppRule(userId = 0), so the tests can type into the sign-in form at once. One test
 * registers and expects the home screen plus the stored id, name and login. The other expects a
 * refused password to keep the typed login and store no user id.
 */
package com.pririvik.hub

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule(order = 0) val app = AppRule(userId = 0)
    @get:Rule(order = 1) val rule = composeRule()

    /**
     * hasText also matches a field's label, so each field is found by its label.
     */
    private fun type(label: String, text: String) = rule.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    @Test fun newUserRegistersAndLandsOnHome() {
        rule.onNodeWithText("Нет аккаунта? Регистрация").performClick()
        type("Логин", "boris")
        type("Пароль", "secret")
        type("Имя", "Борис")
        rule.onNodeWithText("Зарегистрироваться").performClick()
        rule.await("Все приложения")
        rule.await("Заметки")
        // single fails unless the stub holds exactly one user "boris", the one this registration
        // created.
        val user = AppRule.stub.users.single { it.username == "boris" }
        assertEquals(listOf(user.id, "Борис", "boris"), app.prefs().let { listOf(it[PrefsKeys.USER_ID], it[PrefsKeys.USER_NAME], it[PrefsKeys.USER_LOGIN]) })
    }

    @Test fun wrongPasswordIsRefusedAndFieldsStay() {
        type("Логин", "anna")
        type("Пароль", "wrong")
        rule.onNodeWithText("Войти").performClick()
        rule.await("Неверный логин или пароль")
        rule.onNode(hasSetTextAction() and hasText("anna")).assertExists()
        assertEquals(null, app.prefs()[PrefsKeys.USER_ID])
    }
}

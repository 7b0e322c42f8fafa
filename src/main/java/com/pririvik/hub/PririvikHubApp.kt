/*
 * The app's root: the theme that PrefsKeys.IS_DARK_THEME picks, and the screen for the AppState
 * that the stored user id gives: loading while it is read, sign-in when none is stored, the main
 * UI with its bottom bar and navigation graph once a user is signed in, and an error when the
 * settings cannot be read.
 */
package com.pririvik.hub

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.edit
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@Composable
fun PririvikHubApp() {
    val context = LocalContext.current
    // remember builds the flow once for this root. The light scheme is used until the first
    // preference snapshot arrives.
    val isDark by remember { context.prefsFlow(::DarkThemeCollector) }.collectAsState(false)
    // A stored id of 0 shows the sign-in screen and any other id shows the main UI. A read failure
    // becomes Error; the flow then ends, so the screen stays on the error.
    val appState by remember {
        UserIdFlow(context.dataStore.data)
            .map<Int, AppState> { if (it == 0) AppState.Auth else AppState.Success }
            .catch { emit(AppState.Error) }
    }.collectAsState(AppState.Loading)

    // The whole UI follows the stored theme, the sign-in screen included.
    MaterialTheme(colorScheme = if (isDark) darkColorScheme() else lightColorScheme()) {
        Surface(modifier = Modifier.fillMaxSize()) {
            // appState is derived from the stored user id, so a change to that id switches screens
            // here with no navigation call.
            when (appState) {
                AppState.Loading -> Box(contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                AppState.Auth -> AuthScreen()
                AppState.Success -> MainScreen()
                AppState.Error -> Box(contentAlignment = Alignment.Center) { Text("Не удалось прочитать настройки") }
            }
        }
    }
}

// Sign-in, or registration with a display name; the user that the server returns is stored, and
// PririvikHubApp then shows the main UI. A refused request keeps what was typed.
@Composable
private fun AuthScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var isRegister by remember { mutableStateOf(false) }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var displayName by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize().safeDrawingPadding().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically)
    ) {
        Text(if (isRegister) "Регистрация" else "Вход", fontSize = 24.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(username, { username = it }, label = { Text("Логин") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(
            password, { password = it }, label = { Text("Пароль") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth()
        )
        if (isRegister) {
            OutlinedTextField(displayName, { displayName = it }, label = { Text("Имя") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(
            onClick = {
                scope.launch {
                    busy = true
                    try {
                        // The display name is sent only when registering; sign-in sends null in
                        // its place.
                        val request = AuthRequest(username, password, displayName.takeIf { isRegister })
                        // Both endpoints take the same request type, and the mode decides which
                        // one is called.
                        val response = if (isRegister) ApiClient.api.register(request) else ApiClient.api.login(request)
                        // check throws when success is false, so a refused request takes the same
                        // catch path as a network error.
                        check(response.success)
                        // All three keys are written inside one edit transaction, so they are
                        // stored together.
                        context.dataStore.edit {
                            it[PrefsKeys.USER_ID] = response.user.id
                            it[PrefsKeys.USER_NAME] = response.user.display_name
                            it[PrefsKeys.USER_LOGIN] = response.user.username
                        }
                    } catch (e: Exception) {
                        error = if (isRegister) "Не удалось зарегистрироваться" else "Неверный логин или пароль"
                    }
                    // Reset after both outcomes, which enables the button again.
                    busy = false
                }
            },
            enabled = !busy && username.isNotBlank() && password.isNotBlank(),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(if (isRegister) "Зарегистрироваться" else "Войти")
        }
        // Switching mode clears the error but keeps whatever was typed in the fields.
        TextButton(onClick = { isRegister = !isRegister; error = null }) {
            Text(if (isRegister) "Уже есть аккаунт? Войти" else "Нет аккаунта? Регистрация")
        }
    }
}

@Composable
private fun MainScreen() {
    val navController = rememberNavController()
    // This is null until the NavHost has a back stack entry. It is passed to the bar content along
    // with the controller.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    Scaffold(
        bottomBar = {
            NavigationBar { with(AppNavigationBarContent(currentRoute, navController)) { this@NavigationBar.invoke() } }
        }
    ) { padding ->
        NavHost(navController, startDestination = "home", modifier = Modifier.padding(padding)) {
            composable("home") { with(AppNavigationHomeContent(navController)) { invoke(it) } }
            composable("search") { with(AppNavigationSearchContent(navController)) { invoke(it) } }
            composable("my_apps") { with(AppNavigationMyAppsContent(navController)) { invoke(it) } }
            composable("downloads") { DownloadsScreen() }
            composable("settings") { with(AppNavigationSettingsContent(navController)) { invoke(it) } }
            // The path segment after app_detail/ becomes pkg, so app_detail/abc gives "abc".
            composable("app_detail/{pkg}") { AppDetailScreen(navController, it.arguments?.getString("pkg")!!) }
            // Works the same way for developer/{dev}; DeveloperScreen matches this name exactly
            // against each app's developer.
            composable("developer/{dev}") { DeveloperScreen(navController, it.arguments?.getString("dev")!!) }
        }
    }
}

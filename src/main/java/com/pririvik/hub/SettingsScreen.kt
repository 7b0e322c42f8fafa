/*
 * Settings: the signed-in user, the Wi-Fi only, auto update and dark theme switches, clearing the
 * cache, resetting the settings, and a bug report sent with the device's details and the stored
 * user id.
 */
package com.pririvik.hub

import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Every handler launches in the scope from rememberCoroutineScope, so leaving the screen cancels
 * any save, cache clear, reset or report that has not finished.
 */
@Composable
fun SettingsScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each flow is built once by remember. Until its first emission, collectAsState shows the
    // given start value, so for a moment Wi-Fi only reads off, auto update reads on, and the name
    // and login are empty.
    val wifiOnly by remember { context.prefsFlow(::WifiOnlyCollector) }.collectAsState(false)
    val autoUpdate by remember { context.prefsFlow(::AutoUpdateCollector) }.collectAsState(true)
    val darkTheme by remember { context.prefsFlow(::DarkThemeCollector) }.collectAsState(false)
    val userName by remember { context.prefsFlow(::UserNameCollector) }.collectAsState("")
    val userLogin by remember { context.prefsFlow(::UserLoginCollector) }.collectAsState("")
    var bugText by remember { mutableStateOf("") }
    var bugAnswer by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("Настройки", fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(userName, fontWeight = FontWeight.Bold)
        // With an empty login this shows only "@".
        Text("@$userLogin", fontSize = 12.sp)
        // The switch takes its checked state from the stored flow, not from the tap. It moves only
        // once the saved value comes back out of the flow.
        SettingSwitch("Только по Wi-Fi", wifiOnly) { scope.launch { saveWifiOnly(context, it) } }
        SettingSwitch("Автообновление", autoUpdate) { scope.launch { saveAutoUpdate(context, it) } }
        SettingSwitch("Тёмная тема", darkTheme) { scope.launch { saveDarkTheme(context, it) } }
        OutlinedButton(onClick = { scope.launch { clearCache(context) } }, modifier = Modifier.fillMaxWidth()) {
            Text("Очистить кэш")
        }
        OutlinedButton(onClick = { scope.launch { resetSettings(context) } }, modifier = Modifier.fillMaxWidth()) {
            Text("Сбросить настройки")
        }
        Text("Сообщить об ошибке", fontWeight = FontWeight.Bold)
        OutlinedTextField(bugText, { bugText = it }, placeholder = { Text("Опишите проблему...") }, modifier = Modifier.fillMaxWidth())
        Button(
            onClick = {
                scope.launch {
                    // One try covers reading the id, building the report and the call, so any
                    // exception among them gives the failure text. bugText is cleared only on
                    // success, so a failed report can be sent again as it is.
                    bugAnswer = try {
                        // first() reads the stored id once, at send time.
                        val userId = UserIdFlow(context.dataStore.data).first()
                        val deviceInfo = "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} " +
                            "(API ${Build.VERSION.SDK_INT}), ${BuildConfig.APPLICATION_ID} ${BuildConfig.VERSION_NAME}"
                        // check throws when the server answers with success false, so a refusal
                        // ends in the same failure message as a network error.
                        check(ApiClient.api.sendBugReport(BugReportRequest(bugText, deviceInfo, userId)).success)
                        bugText = ""
                        "Отчёт отправлен"
                    } catch (e: Exception) {
                        "Не удалось отправить отчёт"
                    }
                }
            },
            enabled = bugText.isNotBlank(),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Отправить отчёт")
        }
        bugAnswer?.let { Text(it) }
    }
}

/**
 * The label's weight takes all free width and pushes the switch to the end of the row. onChange
 * receives the new checked state.
 */
@Composable
private fun SettingSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

/*
 * Draws a five-item bottom navigation bar. Each item is highlighted when its route equals the
 * current route, and navigates to that route when tapped. Every tap uses the same options: pop
 * back to home while saving the popped screens' state, reuse the top entry instead of stacking a
 * copy, and restore the target's saved state. Together these keep each tab's place across
 * switches. The click lambdas are remembered per controller.
 */
package com.pririvik.hub

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

class AppNavigationBarContent(
    private val currentRoute: String?,
    private val navController: NavHostController
) {
    @Composable
    operator fun RowScope.invoke() {
        // A null current route, as before any destination is shown, leaves every item unselected.
        val homeSelected = currentRoute == "home"
        // Keyed only on navController because the lambda captures nothing else; selection is
        // recomputed outside it on every recomposition.
        val homeOnClick = remember(navController) {
            {
                navController.navigate("home") {
                    // Home is kept rather than popped, so tapping Home from a deeper tab returns
                    // to the existing home entry and saves the removed tab's state.
                    popUpTo("home") { saveState = true }
                    // Without this, repeated taps on the current tab would push duplicate entries
                    // of the same route.
                    launchSingleTop = true
                    // Brings back state saved for this route by an earlier popUpTo with saveState,
                    // such as a tab's scroll position.
                    restoreState = true
                }
            }
        }
        NavigationBarItem(
            selected = homeSelected,
            onClick = homeOnClick,
            icon = { Icon(Icons.Filled.Home, contentDescription = null) },
            label = { Text("Home") }
        )
        val searchSelected = currentRoute == "search"
        val searchOnClick = remember(navController) {
            {
                navController.navigate("search") {
                    // Popping to home first keeps the stack at home plus one tab, so Back from any
                    // tab leads to home.
                    popUpTo("home") { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            }
        }
        NavigationBarItem(
            selected = searchSelected,
            onClick = searchOnClick,
            icon = { Icon(Icons.Filled.Search, contentDescription = null) },
            label = { Text("Search") }
        )
        val myAppsSelected = currentRoute == "my_apps"
        val myAppsOnClick = remember(navController) {
            {
                navController.navigate("my_apps") {
                    popUpTo("home") { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            }
        }
        NavigationBarItem(
            selected = myAppsSelected,
            onClick = myAppsOnClick,
            icon = { Icon(Icons.Filled.List, contentDescription = null) },
            label = { Text("My Apps") }
        )
        val downloadsSelected = currentRoute == "downloads"
        val downloadsOnClick = remember(navController) {
            {
                navController.navigate("downloads") {
                    popUpTo("home") { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            }
        }
        NavigationBarItem(
            selected = downloadsSelected,
            onClick = downloadsOnClick,
            icon = { Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null) },
            label = { Text("Downloads") }
        )
        val settingsSelected = currentRoute == "settings"
        val settingsOnClick = remember(navController) {
            {
                navController.navigate("settings") {
                    popUpTo("home") { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            }
        }
        NavigationBarItem(
            selected = settingsSelected,
            onClick = settingsOnClick,
            icon = { Icon(Icons.Filled.Settings, contentDescription = null) },
            label = { Text("Settings") }
        )
    }
}

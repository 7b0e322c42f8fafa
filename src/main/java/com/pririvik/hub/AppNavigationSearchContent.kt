/*
 * Supplies the search destination's content as an invokable object matching a navigation graph's
 * content signature, rendering SearchScreen with the controller held since construction.
 */
package com.pririvik.hub

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class AppNavigationSearchContent(
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(
        backStackEntry: NavBackStackEntry
    ) {
        SearchScreen(navController)
    }
}

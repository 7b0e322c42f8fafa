/*
 * Shows either a loading placeholder or the app list inside a box, depending on the shared loading
 * flag. Both values are MutableState, so changes made elsewhere recompose this content. When the
 * list shows, a header comes first and each app card gets its navigation handler built from the
 * NavController.
 */
package com.pririvik.hub

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

@Composable
fun BoxScope.HomeScreenPullToRefreshContent(
    navController: NavController,
    isLoading: MutableState<Boolean>,
    apps: MutableState<List<AppInfo>>
) {

    // Reading isLoading.value here makes the whole body swap between placeholder and list whenever
    // the flag flips.
    if (isLoading.value) {
        // Placeholder cards while the app list is loading
        Column(
            modifier = Modifier
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Always six shimmer cards, whatever the final list length turns out to be.
            repeat(6) {
                ShimmerAppCard()
            }
        }
    } else {
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The header is a single leading item, so it scrolls away with the cards.
            item {
                HomeListHeader()
            }
            // homeAppClick runs during composition and its result is passed as onClick, so it must
            // return the handler, not perform navigation itself.
            items(apps.value) { appInfo ->
                AppCard(
                    app = appInfo,
                    onClick = homeAppClick(navController, appInfo)
                )
            }
        }
    }
}

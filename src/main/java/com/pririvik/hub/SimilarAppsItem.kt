/*
 * Shows one lazy-list item made of a bold heading and a horizontally scrolling row of similar
 * apps. The app list lives in a MutableState that the caller shares, and every entry gets the same
 * NavController.
 */
package com.pririvik.hub

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

internal class SimilarAppsItem(
    private val navController: NavController,
    private val similarApps: MutableState<List<AppInfo>>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {

        Text(text = "Похожие приложения", modifier = Modifier.padding(16.dp), fontWeight = FontWeight.Bold)

        // The 16dp horizontal content padding matches the heading's padding, so the first entry
        // lines up with the title; entries sit 12dp apart.
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {

            // The row is built from the list as it is when the content is composed.
            val list = similarApps.value
            // Each app is drawn by AppItemContent. An empty list leaves the heading above an empty
            // row.
            items(list.size, key = IndexedKey({ it.packageName }, list), contentType = IndexedContentType({ null }, list)) { index ->
                with(AppItemContent(list, navController)) { Content(index) }
            }

        }

    }

}

/*
 * Renders a bold heading followed by a horizontally scrolling row of screenshots read from the
 * shared detail state. Content extends LazyItemScope, so it is called inside a lazy list item, and
 * fullScreenImageState is passed unchanged to every ScreenshotItemContent.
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

class ScreenshotsItem(
    private val detailState: MutableState<AppDetailResponse?>,
    private val fullScreenImageState: MutableState<String?>
) {

    @Composable
    fun LazyItemScope.Content() {

        Text(
            "Скриншоты",
            modifier = Modifier.padding(16.dp),
            fontWeight = FontWeight.Bold
        )

        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            contentPadding = PaddingValues(horizontal = 16.dp)
        ) {
            // Both the response and its screenshots list must be non-null here, or the !! throws.
            // An empty list shows only the heading.
            detailState.value!!.screenshots!!.let { screenshots ->
                items(screenshots.size, contentType = ScreenshotsContentTypeLambda(ScreenshotsDefaultContentType, screenshots)) { index ->
                    ScreenshotItemContent(screenshots, fullScreenImageState)(this, index)
                }
            }
        }
    }
}

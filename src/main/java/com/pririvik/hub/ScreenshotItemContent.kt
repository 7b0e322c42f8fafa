/*
 * Composable body for one screenshot in a lazy row. It loads the image at the given index as a
 * cropped, rounded thumbnail. On tap it stores that URL in the shared full-screen state for the
 * caller to show.
 */
package com.pririvik.hub

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

class ScreenshotItemContent(private val items: List<String>, private val fullScreenImage: MutableState<String?>) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val url = items[index]
        AsyncImage(model = url, contentDescription = null, modifier = Modifier.height(220.dp).width(120.dp).clip(RoundedCornerShape(12.dp)).clickable { fullScreenImage.value = url }, contentScale = ContentScale.Crop)
    }

}

/*
 * Draws one app tile for a list index: a clickable column 100dp wide, holding a rounded icon
 * loaded asynchronously by Coil and the app's name on one line. Content reads items by index, so
 * the index must be within the list. A click goes to the app's detail route through
 * NavigateToAppDetail.
 */
package com.pririvik.hub

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage

class AppItemContent(private val items:List<AppInfo>, private val navController:NavController) {

    @Composable
    fun LazyItemScope.Content(index: Int) {
        val app = items[index]
        Column(
            modifier = Modifier
                .width(100.dp)
                .clickable(onClick = remember(navController, app) { NavigateToAppDetail(navController, app) }),

            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AsyncImage(
                model = app.iconUrl,
                contentDescription = null,
                modifier = Modifier
                    .size(64.dp)
                    .clip(RoundedCornerShape(12.dp))
            )
            // Names longer than one line are cut off with an ellipsis.
            Text(
                text = app.name,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }

}

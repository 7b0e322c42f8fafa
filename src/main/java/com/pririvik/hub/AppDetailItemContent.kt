/*
 * Draws the header of an app's detail screen from a shared response state, which is read during
 * composition so a new value redraws the row. The icon sits left of a column with the name, the
 * developer and the stats line. Tapping the developer navigates to a route built from that name.
 * Content extends LazyItemScope, so it is called inside a lazy list item.
 */
package com.pririvik.hub

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage

// Header row of the app detail list: icon, name, developer link and rating line.
internal class AppDetailItemContent(
    private val detail: MutableState<AppDetailResponse?>,
    private val navController: NavController
) {
    @Composable
    fun LazyItemScope.Content() {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Every read of detail.value asserts non-null, so this item must only be composed once
            // the response has loaded; a null here throws.
            AsyncImage(
                model = detail.value!!.iconUrl,
                contentDescription = null,
                modifier = Modifier.size(80.dp).clip(RoundedCornerShape(16.dp))
            )
            Spacer(modifier = Modifier.width(16.dp))
            Column {
                Text(text = detail.value!!.name, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                // A missing developer shows a placeholder label, but the tap handler then does
                // nothing because it skips a null developer.
                Text(
                    text = detail.value!!.developer ?: "Неизвестно",
                    modifier = Modifier.clickable {
                        // The developer is read again at tap time, so the route uses the value
                        // current then, not the one shown when composed.
                        detail.value!!.developer?.let { dev -> navController.navigate("developer/$dev") }
                    },
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp
                )
                // Rounds to one decimal in the default locale, so a rating of 4.27 shows as 4.3 or
                // 4,3 depending on device settings.
                val rating = String.format("%.1f", detail.value!!.rating)
                Text(text = "★ $rating • ${detail.value!!.downloads} скачиваний", fontSize = 12.sp)
            }
        }
    }
}

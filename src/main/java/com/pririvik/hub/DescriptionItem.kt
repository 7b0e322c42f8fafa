/*
 * Shows a bold heading, the description from the shared detail state, and bottom spacing, as
 * children of one lazy list item.
 */
package com.pririvik.hub

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class DescriptionItem(val detailState: MutableState<AppDetailResponse?>) {
    @Composable
    fun LazyItemScope.Content() {
        Text(
            "Описание",
            modifier = Modifier.padding(16.dp),
            fontWeight = FontWeight.Bold
        )
        // The response itself must be non-null, but a null description falls back to placeholder
        // text.
        Text(
            detailState.value!!.description ?: "Нет описания",
            modifier = Modifier.padding(horizontal = 16.dp),
            fontSize = 14.sp
        )
        Spacer(modifier = Modifier.height(16.dp))
    }
}

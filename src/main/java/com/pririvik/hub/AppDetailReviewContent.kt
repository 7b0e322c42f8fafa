/*
 * Renders the review section of an app detail list item: a heading, five clickable stars, a
 * multi-line text field and a submit button. All state lives in holders passed in by the caller:
 * the stars write reviewRating, the field writes reviewText, and recomposition shows the new
 * values. Pressing the button with non-blank text launches AppDetailSubmitAction on the given
 * scope and hands it the same holders, along with context and pkg. While isSubmitting is true the
 * button is disabled and shows a spinner instead of its label.
 */
package com.pririvik.hub

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps the caller's state holders themselves rather than their current values, so edits made here
 * are visible to everyone who holds the same objects.
 */
class AppDetailReviewContent(
    private val scope: CoroutineScope,
    private val context: Context,
    private val pkg: String,
    private val reviewRating: MutableIntState,
    private val reviewText: MutableState<String>,
    private val isSubmitting: MutableState<Boolean>,
    private val detail: MutableState<AppDetailResponse?>,
    private val reviews: MutableState<List<Review>>,
    private val similarApps: MutableState<List<AppInfo>>
) {
    /**
     * Emits its children one after another with no wrapping layout of its own, so they are
     * arranged by whatever container encloses the call.
     */
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
    ) {
        HorizontalDivider(modifier = Modifier.padding(vertical = 16.dp))
        Text("Оцените приложение", modifier = Modifier.padding(horizontal = 16.dp), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Row(modifier = Modifier.padding(16.dp, 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Star n is lit when n <= reviewRating. For example, rating 3 lights stars 1–3 and
            // greys out 4–5. Clicking star n sets the rating to exactly n, so clicking the star
            // that is already selected does not clear it.
            for (rating in 1..5) {
                Icon(
                    imageVector = Icons.Filled.Star,
                    contentDescription = null,
                    tint = if (rating <= reviewRating.intValue) Color(0xFFFBBF24) else Color.LightGray,
                    modifier = Modifier
                        .size(32.dp)
                        .clickable(
                            onClick = { reviewRating.intValue = rating })
                )
            }
        }
        // maxLines only caps how many lines are visible; the text length itself is not limited.
        OutlinedTextField(
            value = reviewText.value,
            onValueChange = { reviewText.value = it },
            placeholder = { Text("Напишите отзыв...") },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            maxLines = 3
        )
        // The button is enabled only when no submission is in progress and the text has
        // non-whitespace content, so "  " keeps it disabled. The blank check inside onClick
        // repeats that guard at click time.
        Button(
            onClick = {
                if (reviewText.value.isNotBlank()) {
                    // The action receives the holders rather than snapshots of their values, so it
                    // reads the rating and text at the moment it runs. It also receives this same
                    // scope.
                    scope.launch(
                        block = AppDetailSubmitAction(
                            context,
                            pkg,
                            isSubmitting,
                            reviewRating,
                            reviewText,
                            scope,
                            detail,
                            reviews,
                            similarApps
                        )
                    )
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp), enabled = !isSubmitting.value && reviewText.value.isNotBlank(),
            content = {
                if (isSubmitting.value) {
                    // The 18dp size and thin stroke keep the spinner small enough to fit inside
                    // the button where the label would be.
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    Text("Отправить")
                }
            }
        )
    }
}

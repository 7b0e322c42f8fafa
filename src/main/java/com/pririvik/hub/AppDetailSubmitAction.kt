/*
 * Sends a review for one package and then refreshes the screen. It reads the user id from the
 * DataStore, posts the rating and text, clears the text, reloads detail, reviews and similar apps,
 * and shows a toast; isSubmitting covers the whole call.
 */
package com.pririvik.hub

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

internal class AppDetailSubmitAction(
    private val context: Context,
    private val pkg: String,
    private val isSubmitting: MutableState<Boolean>,
    private val reviewRating: MutableIntState,
    private val reviewText: MutableState<String>,
    private val scope: CoroutineScope,
    private val detail: MutableState<AppDetailResponse?>,
    private val reviews: MutableState<List<Review>>,
    private val similarApps: MutableState<List<AppInfo>>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) = submit()

    suspend fun submit() {
        isSubmitting.value = true

        try {
            // first() takes the current snapshot and stops collecting, so submitting never waits
            // for later preference changes.
            val userId = UserIdFlow(context.dataStore.data).first()

            ApiClient.api
                .addReview(pkg, ReviewRequest(userId, reviewRating.intValue, reviewText.value))

            // The text is cleared only after the request returns without throwing, so a failed
            // send keeps what the user typed.
            reviewText.value = ""

            loadAllData(scope, pkg, detail, reviews, similarApps)
            Toast.makeText(context, "Спасибо за отзыв!", Toast.LENGTH_SHORT)
                .show()
        } catch (e: Exception) {
            Toast.makeText(context, "Ошибка отправки", Toast.LENGTH_SHORT)
                .show()
        }

        // Placed after the try/catch, so it resets the flag after both success and a caught
        // exception.
        isSubmitting.value = false
    }

}

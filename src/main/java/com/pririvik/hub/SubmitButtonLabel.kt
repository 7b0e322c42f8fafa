/*
 * Fills a button's row content with a small white progress spinner while a review is being
 * submitted, and with the send label otherwise. It switches whenever the shared isSubmitting state
 * changes.
 */
package com.pririvik.hub

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class SubmitButtonLabel(
    private val isSubmitting: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(scope: RowScope) {

        // Reading the state here makes the label recompose as soon as AppDetailSubmitAction sets or
        // clears the flag.
        if (isSubmitting.value) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White)
        } else {
            Text("Отправить отзыв")
        }

    }

}

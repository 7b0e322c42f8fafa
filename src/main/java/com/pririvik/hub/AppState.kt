/*
 * Four singleton states, so a when over AppState needs no else branch.
 */
package com.pririvik.hub

sealed class AppState {
    object Loading : AppState()
    object Success : AppState()
    object Auth : AppState()
    object Error : AppState()
}

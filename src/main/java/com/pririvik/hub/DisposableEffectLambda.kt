/*
 * Wraps the values a DisposableEffect needs in a function object whose invoke forwards all of
 * them, with the effect scope last, to disposableEffect.
 */
package com.pririvik.hub

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner

// Effect body for a DisposableEffect; hands its captured values to the shared effect function.
class DisposableEffectLambda(
    private val owner: LifecycleOwner,
    private val context: Context,
    private val pkg: String,
    private val isInstalled: MutableState<Boolean>,
    private val installedVersionCode: MutableState<Int>
) : (DisposableEffectScope) -> DisposableEffectResult {
    /**
     * The result is returned unchanged, so Compose runs its dispose step when the effect leaves
     * composition or its keys change.
     */
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        return disposableEffect(owner, context, pkg, isInstalled, installedVersionCode, scope)
    }
}

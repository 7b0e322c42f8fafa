package com.pririvik.hub

import kotlinx.coroutines.CoroutineScope

// Suspend block run in a coroutine scope that passes the current download progress to the callback
private fun reportProgress(onProg: (Int) -> Unit, progress: Int): suspend CoroutineScope.() -> Unit = {
    onProg(progress)
}

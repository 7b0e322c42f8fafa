/*
 * Checks the update flow against the shared backend stub in AppRule.stub, whose request log the
 * helper below filters. The first test installs older and current versions and updates all from
 * "My Apps". It then raises the installed versions, so the screen reports everything updated. The
 * second test calls UpdateCheckWorker.doWork directly and expects four things: a notification, no
 * update request while auto update is off, batches of at most 50 packages, and a retry once the
 * stub is stopped.
 */
package com.pririvik.hub

import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.app.NotificationCompat
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StoreStub
import java.net.URL
import java.time.Duration
import java.util.UUID
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class UpdatesTest {
    @get:Rule(order = 0) val app = AppRule()
    @get:Rule(order = 1) val rule = composeRule()
    private fun updateRequests() = AppRule.stub.requests.filter { it.startsWith("GET /api/updates") }

    @Test fun myAppsListsOlderAppsAndUpdateAllInstallsEachThenAsksAgain() {
        app.install("com.example.notes", 1)
        app.install("com.example.sudoku", 1)
        // Chess at version 7 must not be listed, so only notes and sudoku count as older and the
        // button shows 2.
        app.install("com.example.chess", 7)
        rule.onNodeWithText("My Apps").performClick()
        rule.await("Обновить все (2)")
        rule.onNodeWithText("Судоку").assertExists()
        rule.onNodeWithText("Шахматы").assertDoesNotExist()
        rule.onNodeWithText("Обновить все (2)").performClick()
        val installer = rule.activity.packageManager.packageInstaller
        rule.awaitThat {
            // Advancing the main looper by 200 ms on each poll lets work posted to it move on
            // between checks. The installer sessions must appear in exactly this order.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            installer.allSessions.map { it.appPackageName } == listOf("com.example.notes", "com.example.sudoku")
        }
        app.install("com.example.notes", 3)
        app.install("com.example.sudoku", 2)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        rule.await("Все приложения обновлены")
        assertEquals(Status.COMPLETED, DownloadManagerState.downloads.getValue("com.example.sudoku").status)
    }

    /**
     * Builds WorkerParameters by hand so doWork can run outside WorkManager. The two lambdas
     * return futures that are never set.
     */
    private fun worker() = UpdateCheckWorker(
        app.context, WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, Executors.newSingleThreadExecutor(),
            Dispatchers.Default, WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()), androidx.work.DefaultWorkerFactory,
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() }
        )
    )

    @Test fun theWorkerNotifiesOnceSkipsWhenOffBatchesByFiftyAndRetriesOnFailure() {
        app.install("com.example.notes", 1)
        app.install("com.example.sudoku", 1)
        assertEquals(Result.success(), runBlocking { worker().doWork() })
        val notification = shadowOf(app.context.getSystemService(NotificationManager::class.java)).getNotification(2)
        assertEquals("Обновите 2 приложений", notification.extras.getString(NotificationCompat.EXTRA_TEXT))

        AppRule.stub.requests.clear()
        runBlocking { saveAutoUpdate(app.context, false) }
        assertEquals(Result.success(), runBlocking { worker().doWork() })
        assertEquals(0, updateRequests().size)

        runBlocking { saveAutoUpdate(app.context, true) }
        (1..118).forEach { app.install("com.example.more$it", 1) }
        runBlocking { worker().doWork() }
        // Each package is sent as pkg:version with the colon encoded as %3A, so the number of
        // pieces minus one is the number of entries per request. For example, two entries split
        // into three pieces.
        assertEquals(listOf(50, 50, 21), updateRequests().map { it.split("%3A").size - 1 })

        val port = URL(AppRule.stub.url).port
        AppRule.stub.stop()
        try {
            assertEquals(Result.retry(), runBlocking { worker().doWork() })
        } finally {
            // The finally block restarts a fresh stub on the same port, so the address the app was
            // given still answers.
            AppRule.stub = StoreStub(port = port).start()
        }
    }
}

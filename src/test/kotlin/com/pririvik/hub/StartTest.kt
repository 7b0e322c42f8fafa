/*
 * Launches MainActivity twice and expects a single "UpdateCheck" work item whose id is unchanged
 * after the second launch, so a restart keeps the scheduled check. It also expects exactly the two
 * notification channels of NotificationHelper.
 */
package com.pririvik.hub

import android.app.NotificationManager
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val app = AppRule()

    @Test fun startCreatesChannelsAndKeepsOneUpdateCheck() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val work = WorkManager.getInstance(app.context)
        // single fails when zero or several work items exist under that name.
        val first = work.getWorkInfosForUniqueWork("UpdateCheck").get().single().id
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(first, work.getWorkInfosForUniqueWork("UpdateCheck").get().single().id)
        val channels = app.context.getSystemService(NotificationManager::class.java)!!.notificationChannels.map { it.id }
        assertEquals(setOf(NotificationHelper.CHANNEL_ID, NotificationHelper.DOWNLOAD_CHANNEL_ID), channels.toSet())
    }
}

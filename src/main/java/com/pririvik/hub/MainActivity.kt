/*
 * Entry activity that sets up notification channels, schedules the daily update check, then shows
 * the Compose UI.
 */
package com.pririvik.hub

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Channels are registered on every launch.
        NotificationHelper.createChannels(this)
        
        val workRequest = PeriodicWorkRequestBuilder<UpdateCheckWorker>(24, TimeUnit.HOURS).build()
        // KEEP leaves an already scheduled UpdateCheck job untouched, so relaunching does not
        // reset its 24-hour period.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("UpdateCheck", ExistingPeriodicWorkPolicy.KEEP, workRequest)

        setContent { PririvikHubApp() }
    }
}

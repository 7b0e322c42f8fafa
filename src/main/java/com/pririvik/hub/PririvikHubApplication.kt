/*
 * The application object. It hands WorkManager its configuration on demand, so WorkManager starts
 * without the androidx.startup provider that a manifest merger would add.
 */
package com.pririvik.hub

import android.app.Application
import androidx.work.Configuration

class PririvikHubApplication : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}

/*
 * Builds and posts the app's notifications on two channels: default importance for update messages
 * that open MainActivity, and low importance for ongoing download progress. createChannels must
 * run first on Android 8+.
 */
package com.pririvik.hub

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat

object NotificationHelper {
    const val CHANNEL_ID = "pririvik_hub_channel"
    const val DOWNLOAD_CHANNEL_ID = "pririvik_download_channel"

    fun createChannels(context: Context) {
        // Channels exist only from API 26; older versions ignore channel ids.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            
            // Канал для обновлений
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Обновления", NotificationManager.IMPORTANCE_DEFAULT))
            
            // Канал для скачивания (без звука, с прогрессом)
            manager.createNotificationChannel(NotificationChannel(DOWNLOAD_CHANNEL_ID, "Скачивание приложений", NotificationManager.IMPORTANCE_LOW))
        }
    }

    fun showNotification(context: Context, title: String, message: String, id: Int = 1) {
        val intent = Intent(context, MainActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT means every call shares one PendingIntent;
        // FLAG_IMMUTABLE is required when targeting Android 12 or later.
        val pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(android.R.drawable.stat_sys_download_done).setContentTitle(title).setContentText(message).setContentIntent(pending).setAutoCancel(true)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Reusing an id replaces the earlier notification, so the default id 1 keeps only one
        // shown at a time.
        manager.notify(id, builder.build())
    }

    fun showDownloadNotification(context: Context, appName: String, progress: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The bar is determinate out of 100, so progress is a percent; e.g. 40 fills two fifths,
        // and the ongoing flag keeps the notification from being swiped away.
        val builder = NotificationCompat.Builder(context, DOWNLOAD_CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle("Скачивание $appName")
            .setContentText("Загрузка: $progress%")
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .setProgress(100, progress, false)
        
        // Keyed by appName's hash, so repeated calls for one app update a single notification
        // instead of stacking.
        manager.notify(appName.hashCode(), builder.build())
    }

    fun hideDownloadNotification(context: Context, appName: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancels only this app's download notification, keyed as in showDownloadNotification.
        manager.cancel(appName.hashCode())
    }
}

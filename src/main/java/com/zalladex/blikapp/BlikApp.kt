/*
 * On app startup, registers a notification channel on Android O and later, with its name and
 * description taken from string resources.
 */
package com.zalladex.blikapp

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import app.util.AppUtils

class BlikApp : Application() {

    override fun onCreate() {
        super.onCreate()

        val context = applicationContext

        //notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.channel_name)
            val descriptionText = context.getString(R.string.channel_description)

            // The helper gets only the name; the description is set on the channel it returns.
            val channel = AppUtils.createNotificationChannel(name).apply {
                description = descriptionText
            }

            val notificationManager: NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // If a channel with the same id already exists, this call updates its name and
            // description and does not add a duplicate, so running it on each launch is fine.
            notificationManager.createNotificationChannel(channel)
        }
    }
}

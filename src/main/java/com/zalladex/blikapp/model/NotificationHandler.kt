/*
 * Loads a fixed drawable as a bitmap with rounded corners and places it into an image view inside
 * a notification's RemoteViews.
 */
package com.zalladex.blikapp.model

import android.app.Notification
import android.content.Context
import android.widget.RemoteViews
import com.zalladex.blikapp.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.NotificationTarget

/**
 * Helper to load images into notifications with Glide.
 */
object NotificationHandler {
    fun loadNotificationIcon(context: Context, views: RemoteViews, notification: Notification) {
        // Once the bitmap is ready, the target sets it on R.id.imageViewNotificationIcon and posts
        // the notification again under id 0.
        val target = NotificationTarget(context, R.id.imageViewNotificationIcon, views, notification, 0)

        // The load runs asynchronously, so this method returns before the icon is shown;
        // RoundedCorners(16) uses a 16-pixel corner radius.
        Glide.with(context)
            .asBitmap()
            .load(R.drawable.baseline_person_24)
            .transform(RoundedCorners(16))
            .into(target)
    }
}

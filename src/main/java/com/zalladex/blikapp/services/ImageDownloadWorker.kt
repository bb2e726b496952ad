/*
 * Posts a deal notification, with an optional image fetched over HTTP, from work whose input holds
 * an image URL, a deal URL and a message. doWork reads the input and calls showNotification.
 * showNotification downloads and decodes the image, builds collapsed and expanded custom views,
 * and posts them under id 0 if notification permission is granted. Tapping the notification opens
 * MainActivity with the deal URL. getForegroundInfo supplies the notice WorkManager shows if it
 * runs this expedited work in the foreground.
 */
package com.zalladex.blikapp.services

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.zalladex.blikapp.R
import com.zalladex.blikapp.model.NotificationHandler
import com.zalladex.blikapp.view.activities.MainActivity
import java.net.HttpURLConnection
import java.net.URL

class ImageDownloadWorker(context: Context, params: WorkerParameters)
    : CoroutineWorker(context, params) {

        override suspend fun doWork(): Result {
            val imageUrl = inputData.getString("KEY_IMAGE_URL")
            val url = inputData.getString("KEY_URL")
            val message = inputData.getString("KEY_NOTIFICATION_MESSAGE")
            // The image is optional: with a missing or blank image URL the notification posts
            // without one.
            return if(!imageUrl.isNullOrBlank()){
                // showNotification catches its own download errors, so this branch returns failure
                // only when building or posting the notification throws.
                try {
                    // Download the image and display the notification
                    showNotification(url, message, imageUrl)

                    Result.success()

                } catch(e: Exception){
                    Result.failure()
                }
            } else {
                // With a null image URL, URL(null) inside showNotification throws, the catch
                // prints it, and the notification is posted with no picture.
                showNotification(url, message, null)
                Result.success()
            }
        }



        /**
         * The lint check is silenced because notify runs only inside the POST_NOTIFICATIONS check
         * below.
         */
        @SuppressLint("MissingPermission")
        fun showNotification(dealUrl: String?, message: String?, imageUrl: String?){
            val urlconnection: HttpURLConnection
            var imageBmpContent: Bitmap? = null
            try {
                val url: URL = URL(imageUrl)
                urlconnection = url.openConnection() as HttpURLConnection
                urlconnection.doInput = true
                urlconnection.connect()
                try {
                    // use closes the stream even if decoding throws. decodeStream returns null for
                    // data it cannot decode, which also leaves the image out.
                    imageBmpContent = urlconnection.inputStream.use { BitmapFactory.decodeStream(it) }
                } finally {
                    urlconnection.disconnect()
                }
            }
            catch (ex: Exception) {
                ex.printStackTrace()
            }


            // The same channel id is used in getForegroundInfo, so both notices share one channel.
            val channelId= "kill_deal_channel_id"
            val intent= Intent(applicationContext, MainActivity::class.java).apply {
                // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK
                // replaces whatever task the app already had.
                flags= Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                putExtra("com.zalladex.blikapp.deal_url", dealUrl)
            }
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new
            // notification overwrites the deal URL extra with its own.
            val pendingIntent= PendingIntent.getActivity(
                    applicationContext,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val collapsedView = RemoteViews(applicationContext.packageName, R.layout.remote_notification_collapsed)
            // The leading U+200F right-to-left mark makes the text lay out right to left.
            collapsedView.setTextViewText(R.id.textViewNotificationCollapsedTitle, "\u200f" + applicationContext.getString(R.string.app_name))
            // Only the collapsed body is trimmed. The expanded body shows the message as received.
            collapsedView.setTextViewText(R.id.textViewNotificationCollapsedBody, "\u200f" + (message?.trim() ?:""))

            val expandedView = RemoteViews(applicationContext.packageName, R.layout.remote_notification)
            expandedView.setTextViewText(R.id.textViewNotificationTitle, "\u200f" + applicationContext.getString(R.string.app_name))
            expandedView.setTextViewText(R.id.textViewNotificationBody, "\u200f" + (message ?:""))
            // Without a decoded bitmap the image view keeps whatever its layout defines.
            if (imageBmpContent != null){
                expandedView.setImageViewBitmap(R.id.imageViewNotificationImage, imageBmpContent)
            }

            // DecoratedCustomViewStyle keeps the system header and icon around the custom views.
            val notificationBuilder= NotificationCompat.Builder(applicationContext, channelId)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setColor(ContextCompat.getColor(applicationContext, R.color.kd_Blue))
                    .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(collapsedView)
                    .setCustomBigContentView(expandedView)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent)
                    // Hide the notification after its selected
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)

            val notificationManagerCompat= NotificationManagerCompat.from(applicationContext)

            // Check if we have permission:
            if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                // Notification id will override the previous one
                notificationManagerCompat.notify(0,
                        notificationBuilder.build()
                )
                // load an image to the notification
                try {
                    // A second notification is built for NotificationHandler. Any exception it
                    // throws is swallowed, so the notification already posted stays up.
                    val notification = notificationBuilder.build()
                    NotificationHandler.loadNotificationIcon(applicationContext, collapsedView, notification)
                } catch (e: Exception){
                }
            }
    }


    /**
     * WorkManager calls this when it must run the expedited request as a foreground service. Id
     * 1000139 differs from the deal id 0, so this notice does not replace a deal.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        val context = applicationContext
        val builder =
            NotificationCompat.Builder(context, "kill_deal_channel_id")
                .setSmallIcon(R.drawable.notification_icon) // Your app's notification icon
                .setContentTitle(context.getString(R.string.foreground_notification_title))
        val notification = builder.build()

        return ForegroundInfo(1000139, notification, 0)
    }
    }

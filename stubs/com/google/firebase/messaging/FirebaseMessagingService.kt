// Stand-in for Google's FirebaseMessagingService (firebase-messaging, not served here): the push
// service starts it with the MESSAGING_EVENT intent, whose extras are the message's data.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Called on the main thread, unlike Firebase's background delivery.
        if (intent?.action == "com.google.firebase.MESSAGING_EVENT") {
            val extras = intent.extras
            onMessageReceived(RemoteMessage(extras?.keySet()?.associateWith { extras.getString(it) ?: "" } ?: emptyMap()))
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}

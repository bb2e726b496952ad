package com.zalladex.blikapp.services

import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

// Shares each token with our REST-API
class MyFirebaseMessagingService: FirebaseMessagingService() {



    /**
     * Each data message is passed to ImageDownloadWorker so the network download does not run
     * inside this callback.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val alert = remoteMessage.data["alert"]
        // An absent key leaves "" in the input; the worker then posts the notification without an
        // image.
        var dealUrl: String? = ""
        if(remoteMessage.data.containsKey("dealUrl")) {
            dealUrl = remoteMessage.data["dealUrl"]
        }
        var imageUrl: String? = ""
        if(remoteMessage.data.containsKey("imageUrl")) {
            imageUrl = remoteMessage.data["imageUrl"]
        }

        // Prepare data to send with the work request
        val data = workDataOf(
                "KEY_IMAGE_URL" to imageUrl,
                "KEY_URL" to dealUrl,
                // send the notification body
                ("KEY_NOTIFICATION_MESSAGE" to alert)
        )
        // Runs expedited while quota allows, otherwise as normal work; the CONNECTED constraint
        // holds it until a network is available.
        val downloadWork = OneTimeWorkRequestBuilder<ImageDownloadWorker>()
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(data)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()

        WorkManager.getInstance(applicationContext).enqueue(downloadWork)

    }

    override fun onNewToken(newToken: String) {
        // using WorkManager to be able to send the token when device will be online
        RegisterMessagingToken.enqueueRegistration(applicationContext, newToken)
    }

}

package com.zalladex.blikapp.services

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.preference.PreferenceManager
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.zalladex.blikapp.model.ApiResponse
import org.json.JSONObject
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.CountDownLatch

/**
 * Worker that posts a push token to the subscribe endpoint as JSON.
 */
class RegisterMessagingToken(private val ctx: Context, workerParams: WorkerParameters)
    : Worker(ctx, workerParams) {

        override fun doWork(): Result {
            // using 'token' as the key of the value pair in the inputData
            val inputToken = inputData.getString("token")
            // With no token in the input, nothing is sent and the work still reports success.
            var result = Result.success()
            if (inputToken != null) {
                val preferences = PreferenceManager.getDefaultSharedPreferences(ctx)
                // Instantiate the RequestQueue.
                val requestQueue: RequestQueue = Volley.newRequestQueue(ctx)
                // Create the request
                val parameters = HashMap<String, Any>()
                parameters["application"] = "KillDeal"
                parameters["appVersion"] = "7.0.0"
                parameters["deviceType"] = 1
                parameters["pushToken"] = inputToken
                // A fresh random deviceID is generated each run, so every registration reports a
                // different id for the same device.
                parameters["deviceID"] = UUID.randomUUID().toString()
                val jsonObject = JSONObject(parameters)
                val answered = CountDownLatch(1)
                val request: SubscriptionRequest = SubscriptionRequest(
                        Request.Method.POST,
                        // The subscribe endpoint is a setting, so a run can point it elsewhere.
                        preferences.getString("subscribeUrl", "https://app.example//api//subscribe"),
                        jsonObject,
                        { response: JSONObject? ->
                            // The short code that the endpoint assigned is what the long-press
                            // dialog shows.
                            response?.let {
                                val apiResponse = ApiResponse(it.getString("message"), it.getString("shortCode"))
                                preferences.edit().putString("shortCode", apiResponse.shortCode).apply()
                            }
                            answered.countDown()
                        },
                        { error: VolleyError ->
                            // A failed or refused registration is tried again later.
                            result = Result.retry()
                            answered.countDown()
                        })
                // Add the request to the RequestQueue.
                requestQueue.add(request)
                // Volley sends it on its own threads and answers on the main one; the work waits
                // for that answer, then stops the queue's threads.
                answered.await()
                requestQueue.stop()
            }

            return result
        }

        companion object {

            /**
             * Request work in order to wait until the app onNewToken request is
             * sent successfully to the our backend.
             * @param context The context to use.
             * @param token The token to enqueue.
             */
            fun enqueueRegistration(context: Context, token: String) {
                val workManager = WorkManager.getInstance(context)

                val constraints = Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()

                // Setup the new job with both the new token and the function to use
                // when we're actually on a decent connection and need to ship it.
                val inputData = Data.Builder()
                        // using 'token' as the key of the value pair in the inputData
                        .putString("token", token)
                        .build()
                // Not unique work: each new token enqueues its own request, all findable or
                // cancellable by the "Sync" tag.
                val syncWorkRequest = OneTimeWorkRequestBuilder<RegisterMessagingToken>()
                        .setInputData(inputData)
                        .setConstraints(constraints)
                        .addTag("Sync")
                        .build()

                workManager
                        .enqueue(syncWorkRequest)
            }
        }
    }

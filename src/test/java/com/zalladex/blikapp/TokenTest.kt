/*
 * Robolectric tests for push-token registration, run against a local SubscribeServer. A new token,
 * whether handed to the messaging service or fetched by the launched activity, enqueues "Sync"
 * work that needs a connection. The test meets that constraint, waits for the run to end, then
 * checks what the server recorded and the stored short code.
 */
package com.zalladex.blikapp

import androidx.preference.PreferenceManager
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.messaging.FirebaseMessaging
import com.zalladex.blikapp.services.MyFirebaseMessagingService
import com.zalladex.blikapp.services.RegisterMessagingToken
import example.app.SubscribeServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class TokenTest {
    private val app = AppHost.app()
    private val preferences = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Port 0 lets the server take any free port, which setUp reads back into the preferences.
     */
    private val server = SubscribeServer(0)
    private val workThread = Executors.newSingleThreadExecutor()

    @Before
    fun setUp() {
        // The registration waits on its own thread for the answer that arrives on the main one.
        AppHost.testWorkManager(app, workThread)
        // commit rather than apply, so the URL is written before any work reads it.
        preferences.edit().putString("subscribeUrl", "http://127.0.0.1:${server.port}/api/subscribe").commit()
    }

    @After
    fun tearDown() {
        server.stop()
        // The single work thread is shut down only after the server has stopped answering.
        workThread.shutdown()
        WorkManagerTestInitHelper.closeWorkDatabase()
    }

    /**
     * Gets every work tagged "Sync", finished or not, so later calls still see earlier runs.
     */
    private fun syncWork() = WorkManager.getInstance(app).getWorkInfosByTag("Sync").get()

    /** Meets the work's constraints and waits until its run has ended. */
    private fun runConnected(work: WorkInfo): WorkInfo {
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        val info = { WorkManager.getInstance(app).getWorkInfoById(work.id).get()!! }
        // A run counts as ended once it has had one attempt and is no longer running, so work put
        // back as ENQUEUED for a retry also ends the wait.
        awaitOnMain { info().let { it.runAttemptCount > 0 && it.state != WorkInfo.State.RUNNING } }
        return info()
    }

    @Test
    fun arrivingTokensAreRegisteredAndTheShortCodeIsShown() {
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("token-1")
        val first = syncWork().single()
        assertEquals(NetworkType.CONNECTED, first.constraints.requiredNetworkType)
        assertEquals(WorkInfo.State.SUCCEEDED, runConnected(first).state)
        val subscription = server.subscriptions["token-1"]!!
        assertEquals("KillDeal", subscription.getString("application"))
        assertEquals("7.0.0", subscription.getString("appVersion"))
        assertEquals(1, subscription.getInt("deviceType"))
        assertTrue(subscription.getString("deviceID").isNotBlank())
        // The server assigns 100001 plus the number of tokens it already knows, so "token-1" gets
        // "100001".
        assertEquals(server.shortCodes["token-1"], preferences.getString("shortCode", null))

        // The activity fetches its own token, registered the same way.
        val activity = launch()
        // The first work stays listed as succeeded, so the new one is picked out by its id.
        val second = syncWork().single { it.id != first.id }
        assertEquals(NetworkType.CONNECTED, second.constraints.requiredNetworkType)
        runConnected(second)
        val token = FirebaseMessaging.getInstance().token.result
        assertEquals(server.shortCodes[token], preferences.getString("shortCode", null))
        // The second token is new to the server, so it gets "100002".
        assertTrue(server.shortCodes[token] != server.shortCodes["token-1"])
        longPress(activity)
        assertEquals(server.shortCodes[token], dialogText())
    }

    @Test
    fun workWithoutATokenSendsNothingAndSucceeds() {
        val work = OneTimeWorkRequestBuilder<RegisterMessagingToken>().addTag("Sync").build()
        WorkManager.getInstance(app).enqueue(work).result.get()
        assertEquals(WorkInfo.State.SUCCEEDED, runConnected(syncWork().single()).state)
        // A zero count shows that no request reached the server, not even a refused one.
        assertEquals(0, server.answered.get())
    }

    @Test
    fun refusedRegistrationIsTriedAgainAndKeepsTheStoredCode() {
        preferences.edit().putString("shortCode", "100042").commit()
        RegisterMessagingToken.enqueueRegistration(app, "")
        // The blank token is still posted, and the server answers 400, so the work stays ENQUEUED
        // for a retry rather than failing.
        assertEquals(WorkInfo.State.ENQUEUED, runConnected(syncWork().single()).state)
        assertEquals(1, server.answered.get())
        assertTrue(server.subscriptions.isEmpty())
        assertEquals("100042", preferences.getString("shortCode", null))
    }
}

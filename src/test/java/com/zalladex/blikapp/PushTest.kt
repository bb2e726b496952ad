/*
 * Drives the push path end to end: a messaging intent goes to the service the manifest resolves
 * for it, and that service enqueues ImageDownloadWorker. The test driver then marks the work's
 * constraints met, so it runs at once on the synchronous test executor. A loopback HTTP server
 * serves a PNG from the app's resources as the deal image. Tests read the posted notification's
 * remote views, its tap intent and the worker's foreground info. After each test the server stops
 * and the work database closes.
 */
package com.zalladex.blikapp

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.TextView
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.sun.net.httpserver.HttpServer
import com.zalladex.blikapp.services.ImageDownloadWorker
import com.zalladex.blikapp.view.activities.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlinx.coroutines.runBlocking
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = AppHost.app()
    private val notifications = app.getSystemService(NotificationManager::class.java)
    /**
     * Port 0 lets the system pick a free loopback port, and imageUrl reads back the port it chose.
     */
    private val images = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val imageUrl = "http://127.0.0.1:${images.address.port}/deal.png"

    @Before
    fun setUp() {
        AppHost.testWorkManager(app)
        // Posting needs this grant; withoutTheNotificationGrantNothingIsPosted revokes it.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val png = app.resources.openRawResource(R.drawable.baseline_person_24).readBytes()
        // Every request to the path gets the same PNG bytes, with status 200 and their exact
        // length.
        images.createContext("/deal.png") { exchange ->
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.use { it.write(png) }
        }
        images.start()
    }

    @After
    fun tearDown() {
        images.stop(0)
        WorkManagerTestInitHelper.closeWorkDatabase()
    }

    /** Hands the message to the service that the manifest names for it, and runs its work as if connected. */
    @Suppress("UNCHECKED_CAST")
    private fun deliver(vararg data: Pair<String, String>): WorkInfo {
        val message = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        data.forEach { message.putExtra(it.first, it.second) }
        val service = app.packageManager.resolveService(message, 0)!!.serviceInfo.name
        // Creating the service and starting one command hands it the intent, as the system would
        // for an incoming message.
        Robolectric.buildService(Class.forName(service) as Class<Service>, message).create().startCommand(0, 1)
        // single() fails unless exactly one work request carries the worker's tag, so each message
        // must enqueue exactly one.
        val work = WorkManager.getInstance(app).getWorkInfosByTag(ImageDownloadWorker::class.java.name).get().single()
        assertEquals(NetworkType.CONNECTED, work.constraints.requiredNetworkType)
        // The work waits for its network constraint; marking all constraints met runs it on the
        // test executor, so its final state can be read right after.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        return WorkManager.getInstance(app).getWorkInfoById(work.id).get()!!
    }

    /**
     * Applies the remote views to a throwaway parent so their text and image views can be
     * inspected.
     */
    private fun RemoteViews.show() = apply(app, FrameLayout(app))

    @Test
    fun messageWithAnImageBecomesTheDealNotificationThatOpensTheDeal() {
        // The expanded body keeps the message's spaces, while the collapsed one is trimmed; every
        // title and body begins with a right-to-left mark.
        val work = deliver("alert" to " Half price today ", "dealUrl" to "https://m.shop.example/deal/7", "imageUrl" to imageUrl)
        assertEquals(WorkInfo.State.SUCCEEDED, work.state)
        val notification = shadowOf(notifications).getNotification(0)
        assertEquals("kill_deal_channel_id", notification.channelId)
        val title = "\u200f" + app.getString(R.string.app_name)
        val expanded = notification.bigContentView.show()
        assertEquals(title, expanded.findViewById<TextView>(R.id.textViewNotificationTitle).text.toString())
        assertEquals("\u200f Half price today ", expanded.findViewById<TextView>(R.id.textViewNotificationBody).text.toString())
        // The downloaded PNG is shown as a bitmap in the expanded view.
        assertNotNull((expanded.findViewById<ImageView>(R.id.imageViewNotificationImage).drawable as BitmapDrawable).bitmap)
        val collapsed = notification.contentView.show()
        assertEquals(title, collapsed.findViewById<TextView>(R.id.textViewNotificationCollapsedTitle).text.toString())
        assertEquals("\u200fHalf price today", collapsed.findViewById<TextView>(R.id.textViewNotificationCollapsedBody).text.toString())

        // Glide loads the person icon into the collapsed view and posts notification 0 again.
        val icon = { shadowOf(notifications).getNotification(0).contentView.show()
            .findViewById<ImageView>(R.id.imageViewNotificationIcon).drawable }
        // The reload comes from another thread, so the main looper is idled in a loop until the
        // icon appears or ten seconds pass.
        awaitOnMain { icon() != null }
        assertNotNull(icon())

        // Tapping the notification opens MainActivity with the deal URL, which the WebView then
        // loads.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals("https://m.shop.example/deal/7", shadowOf(launch(tap).binding.webView).lastLoadedUrl)
    }

    @Test
    fun expeditedWorkRunsInTheForegroundOnTheDealChannel() {
        // The test builder creates the worker and reads its foreground info without running the
        // work.
        val info = runBlocking { TestListenableWorkerBuilder<ImageDownloadWorker>(app).build().getForegroundInfo() }
        assertEquals("kill_deal_channel_id", info.notification.channelId)
        assertEquals(app.getString(R.string.foreground_notification_title),
            info.notification.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun dealUrlsThatAreBlankOrNotOnTheWebOpenTheDefaultPage() {
        // A blank URL and a javascript: URL both fall back to DEFAULT_PAGE.
        for (deal in listOf(" ", "javascript:alert(1)")) {
            val tap = Intent(app, MainActivity::class.java).putExtra("com.zalladex.blikapp.deal_url", deal)
            assertEquals(DEFAULT_PAGE, shadowOf(launch(tap).binding.webView).lastLoadedUrl)
        }
    }

    @Test
    fun messageWithoutAnImageIsPostedWithoutOne() {
        assertEquals(WorkInfo.State.SUCCEEDED, deliver("alert" to "Half price", "dealUrl" to "https://m.shop.example/deal/7").state)
        val expanded = shadowOf(notifications).getNotification(0).bigContentView.show()
        assertEquals("\u200fHalf price", expanded.findViewById<TextView>(R.id.textViewNotificationBody).text.toString())
        // With no imageUrl the work still succeeds, and the image view is left without a drawable.
        assertNull(expanded.findViewById<ImageView>(R.id.imageViewNotificationImage).drawable)
    }

    @Test
    fun withoutTheNotificationGrantNothingIsPosted() {
        // A denied permission does not fail the work: it succeeds and posts no notification 0.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals(WorkInfo.State.SUCCEEDED, deliver("alert" to "Half price", "imageUrl" to imageUrl).state)
        assertNull(shadowOf(notifications).getNotification(0))
    }
}

package com.zalladex.blikapp

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.zalladex.blikapp.view.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.xmlpull.v1.XmlPullParser
import java.util.concurrent.Executor

/**
 * The app's start here, where Robolectric is its host: boots the app from its manifest, starts the
 * manifest's providers, opens MainActivity from the launcher (with -Ddeal=URL, as a notification's
 * tap would) and prints what the screen holds. -DsubscribeUrl=URL points the token's registration
 * at that endpoint.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun start() {
        val app = app()
        val subscribeUrl = System.getProperty("subscribeUrl")
        // commit writes before returning, so the value is stored before the providers start and
        // the activity reads it.
        subscribeUrl?.let { PreferenceManager.getDefaultSharedPreferences(app).edit().putString("subscribeUrl", it).commit() }
        // Providers start before the activity, as on a device. WorkManager's provider must exist
        // before anything calls getInstance.
        startProviders(app)
        // The manifest must declare a launcher activity, or this throws NullPointerException.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        System.getProperty("deal")?.let { launch.putExtra("com.zalladex.blikapp.deal_url", it) }
        val activity = launch(launch)
        println("WebView loads: " + shadowOf(activity.binding.webView).lastLoadedUrl)
        println("Splash: " + activity.binding.splashText.text)
        // There may be no dialog; then nothing is printed.
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.let { println("Dialog: " + it.text) }
        if (subscribeUrl != null) {
            // The token's registration waits for a network, runs on WorkManager's threads, and its
            // answer arrives on the main one. As a device's network stack would, the host tells
            // WorkManager's network callback that the network is up.
            val connectivity = app.getSystemService(ConnectivityManager::class.java)
            val internet = ShadowNetworkCapabilities.newInstance()
            // What a connected Wi-Fi network has.
            listOf(
                NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
                NetworkCapabilities.NET_CAPABILITY_NOT_VPN, NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING,
                NetworkCapabilities.NET_CAPABILITY_FOREGROUND, NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED,
                NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED, NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED,
            ).forEach { shadowOf(internet).addCapability(it) }
            shadowOf(internet).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            val preferences = PreferenceManager.getDefaultSharedPreferences(app)
            // The callbacks are sent again every round. WorkManager may register its network
            // callback after the first round, and an earlier call would not reach it.
            awaitOnMain(30_000) {
                shadowOf(connectivity).networkCallbacks.forEach {
                    // Robolectric's shadow must report an active network, or this throws
                    // NullPointerException.
                    it.onCapabilitiesChanged(connectivity.activeNetwork!!, internet)
                    it.onBlockedStatusChanged(connectivity.activeNetwork!!, false)
                }
                // The wait ends once a shortCode is stored, or after 30 seconds. The long press
                // below shows whatever is stored by then.
                preferences.getString("shortCode", null) != null
            }
            longPress(activity)
            println("Long press shows: " + dialogText())
        }
    }

    companion object {
        /**
         * The application as Robolectric boots it, with the manifest's
         * android:enableOnBackInvokedCallback, which a device reads and Robolectric's package
         * parser skips.
         */
        fun app(): Application {
            val app = RuntimeEnvironment.getApplication()
            val manifest = app.assets.openXmlResourceParser("AndroidManifest.xml")
            // Reads the whole manifest on every call. Only the application tag's attribute is
            // used, and false is taken when it is absent.
            while (manifest.next() != XmlPullParser.END_DOCUMENT) {
                if (manifest.eventType == XmlPullParser.START_TAG && manifest.name == "application") {
                    app.applicationInfo.setEnableOnBackInvokedCallback(manifest.getAttributeBooleanValue(
                        "http://schemas.android.com/apk/res/android", "enableOnBackInvokedCallback", false))
                }
            }
            return app
        }

        /** Starts the manifest's providers (WorkManager's among them), as a device does first. */
        @Suppress("UNCHECKED_CAST")
        fun startProviders(app: Application) {
            // providers is null when the manifest declares none, and then nothing starts.
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
                // Each class is loaded by the name the manifest gives it, so every declared
                // provider must be on the test classpath.
                Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
            }
        }

        /** For tests: WorkManager runs work on the executor (the test's thread by default), once its test driver says so. */
        @JvmOverloads
        fun testWorkManager(app: Application, executor: Executor = SynchronousExecutor()) {
            WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(executor).build())
        }
    }
}

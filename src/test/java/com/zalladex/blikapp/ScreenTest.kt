/*
 * Tests MainActivity's screen and holds helpers that other tests share. launch builds the activity
 * and idles the main looper; awaitOnMain idles it in a loop while work on other threads finishes.
 * longPress calls the WebView's long-click listener directly, and dialogText reads the latest
 * dialog. Each test gets a fresh test WorkManager and closes its database afterwards. The tests
 * cover the notification channel, the first page's fade-in and inset, link routing, the
 * notification prompt, back handling and the short-code dialog.
 */
package com.zalladex.blikapp

import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.preference.PreferenceManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.zalladex.blikapp.view.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * The page the WebView is expected to load when there is no usable deal URL.
 */
const val DEFAULT_PAGE = "https://m.shop.example/deals?refType=AndroidApp"

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main thread until the condition holds (or time is up), as work on other threads reaches it. */
fun awaitOnMain(millis: Long = 10_000, condition: () -> Boolean) {
    // The condition is checked before each pause, so one that already holds returns at once; past
    // the deadline the loop returns even if it is false, and the caller's assertion fails.
    val end = System.currentTimeMillis() + millis
    while (!condition() && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        idle()
    }
}

/**
 * A null intent starts the activity from the package's launcher intent; setup drives it to
 * resumed, and the idle lets posted main-thread work finish first.
 */
fun launch(intent: Intent? = null): MainActivity {
    val app = AppHost.app()
    val activity = Robolectric.buildActivity(MainActivity::class.java,
        intent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    idle()
    return activity
}

/** WebView's long press reaches its listener through the WebView provider, which Robolectric lacks. */
fun longPress(activity: MainActivity) =
    shadowOf(activity.binding.webView).onLongClickListener.onLongClick(activity.binding.webView)

/** The text of the dialog on screen: its message, or the view it shows. */
fun dialogText(): String {
    val dialog = ShadowDialog.getLatestDialog()
    // A custom view sits as the first child of the custom frame; when that frame is absent, the
    // standard message view is used.
    val text = dialog.findViewById<FrameLayout>(androidx.appcompat.R.id.custom)?.getChildAt(0) as TextView?
        ?: dialog.findViewById<TextView>(android.R.id.message)
    return text.text.toString()
}

@RunWith(RobolectricTestRunner::class)
class ScreenTest {
    private val app = AppHost.app()

    @Before
    fun workManager() = AppHost.testWorkManager(app)

    @After
    fun closeWorkManager() = WorkManagerTestInitHelper.closeWorkDatabase()

    /**
     * A main-frame GET with a user gesture, as shouldOverrideUrlLoading receives for a tapped
     * link.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun startCreatesTheDealChannel() {
        // No activity is launched here, so the channel exists once the app has started.
        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel("kill_deal_channel_id")
        assertEquals(app.getString(R.string.channel_name), channel.name)
        assertEquals(app.getString(R.string.channel_description), channel.description)
    }

    @Test
    fun firstPageFadesInBelowTheStatusBar() {
        val activity = launch()
        val webView = activity.binding.webView
        assertEquals("Today's deals\nLoading…", activity.binding.splashText.text.toString())
        assertEquals(DEFAULT_PAGE, shadowOf(webView).lastLoadedUrl)
        assertEquals(View.INVISIBLE, webView.visibility)
        // A 63-pixel top system-bar inset goes to the root, and the WebView's top padding must end
        // up equal to it.
        ViewCompat.dispatchApplyWindowInsets(activity.binding.root, WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 63, 0, 0)).build())
        // Finishing the page starts the fade, and three seconds of looper time let it complete.
        shadowOf(webView).webViewClient.onPageFinished(webView, DEFAULT_PAGE)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals(1f, webView.alpha)
        assertEquals(63, webView.paddingTop)
        assertEquals(View.GONE, activity.binding.splashGroup.visibility)
    }

    @Test
    fun networkLinksStayInTheWebViewOthersGoToAnApp() {
        val activity = launch()
        val webView = activity.binding.webView
        val client = shadowOf(webView).webViewClient
        // An https link returns false, so the WebView loads it itself and no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://m.shop.example/deal/1")))
        assertNull(shadowOf(activity).nextStartedActivity)
        // A tel: link goes out as ACTION_VIEW with the same URI, and the true result stops the
        // WebView from loading it.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:+48123456789")))
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, dial.action)
        assertEquals("tel:+48123456789", dial.dataString)
        // Nothing here handles market: links; the link is dropped without a crash.
        shadowOf(app).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(webView, request("market://details?id=x")))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun promptOnlyWhenNotificationsAreOffAndCancelClosesIt() {
        // With notifications enabled, no prompt appears.
        launch()
        assertNull(ShadowDialog.getLatestDialog())
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val activity = launch()
        assertEquals(app.getString(R.string.dialog_request_notification), dialogText())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The negative button only dismisses the dialog and starts nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun promptSettingsButtonOpensTheAppsNotificationSettings() {
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val activity = launch()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val settings = shadowOf(activity).nextStartedActivity
        // From Android 8.0 the app's notification settings open, with the package passed as an
        // extra.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.action)
        assertEquals(app.packageName, settings.getStringExtra("android.provider.extra.APP_PACKAGE"))
        assertFalse(dialog.isShowing)

        // Before Android 8.0 the app's details page opens, which takes the package as its data.
        val older = launch()
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is forced to N_MR1 only around the click and restored in finally, so later code
        // sees the real level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N_MR1)
        try {
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        val details = shadowOf(older).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.action)
        assertEquals("package:" + app.packageName, details.dataString)
    }

    @Test
    fun backWalksTheWebViewHistoryThenFinishes() {
        val activity = launch()
        val webView = activity.binding.webView
        // What the system calls on back, API 33 and later.
        val back = activity.window.decorView.viewRootImpl.onBackInvokedDispatcher.topCallback!!
        // With history, back goes one page back and keeps the activity; without it, back calls no
        // goBack and finishes.
        shadowOf(webView).setCanGoBack(true)
        back.onBackInvoked()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(webView).setCanGoBack(false)
        back.onBackInvoked()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun longPressShowsTheStoredShortCodeAndCloseDismissesIt() {
        val activity = launch()
        // The listener returns true and so consumes the press; with no stored short code the
        // dialog shows the fallback text.
        assertTrue(longPress(activity))
        assertEquals("Short Code not found.", dialogText())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
        // commit writes synchronously, so the next long press reads the stored code.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("shortCode", "100001").commit()
        longPress(activity)
        assertEquals("100001", dialogText())
    }
}

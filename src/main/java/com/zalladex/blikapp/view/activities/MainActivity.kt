/*
 * Hosts the app's web view, showing a splash layer while the first page loads and crossfading to
 * the page once it finishes. Start-up also enables Crashlytics collection and installs the insets
 * and messaging-token listeners. If notifications are off, it asks the user to enable them. Back
 * gestures are routed through goBackOrExit. Links with http or https schemes stay inside the web
 * view; every other scheme is handed to the system as a VIEW intent.
 */
package com.zalladex.blikapp.view.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.window.OnBackInvokedDispatcher

import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.TopInsetPaddingRunnable
import androidx.preference.PreferenceManager

import com.zalladex.blikapp.R
import com.zalladex.blikapp.databinding.ActivityMainBinding
import com.google.android.material.motion.BackInvokedForwarder
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.crashlytics.crashlytics
import com.google.firebase.messaging.FirebaseMessaging

import app.dialog.DialogButtonListener
import app.dialog.ShortCodeLongClickListener
import app.dialog.WindowInsetsAndTokenListener

class MainActivity : AppCompatActivity() {
    private val crossfadeDuration: Int = 2000
    /**
     * Set true just before the first loadUrl and cleared by the first onPageFinished. This makes
     * the splash crossfade run once, and later navigations leave the layout alone.
     */
    private var awaitingFirstLoad: Boolean = false
    /**
     * Top system-bar inset in pixels, written by WindowInsetsAndTokenListener whenever insets are
     * applied.
     */
    var topInset = 0
    /**
     * Null until onCreate fills it; ShortCodeLongClickListener reads the short code from here.
     */
    var preferences: SharedPreferences? = null
    lateinit var binding: ActivityMainBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        Firebase.analytics
        Firebase.crashlytics.setCrashlyticsCollectionEnabled(true)
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this)
        this.binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(this.binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(
            this.binding.root,
            WindowInsetsAndTokenListener(this)
        )
        // Reparses the layout's splash string as HTML so its markup renders as styled text instead
        // of showing literally.
        binding.splashText.text = HtmlCompat.fromHtml(binding.splashText.text.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
        val webView = this.binding.webView
        webView.run {
            webChromeClient = WebChromeClient()
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(
                    view: WebView?,
                    url: String?
                ) {
                    if (this@MainActivity.awaitingFirstLoad) {
                        this@MainActivity.awaitingFirstLoad = false
                        this@MainActivity.runOnUiThread(TopInsetPaddingRunnable(this@MainActivity, 6))
                        this@MainActivity.binding.splashGroup.run {
                            // The web view starts fully transparent and fades in over
                            // crossfadeDuration (2000 ms). Over the same span the splash group
                            // fades out, then is set to GONE so it no longer takes layout space or
                            // receives touches.
                            webView.alpha = 0f
                            webView.visibility = View.VISIBLE
                            webView.animate().alpha(1f).setDuration(this@MainActivity.crossfadeDuration.toLong()).setListener(null)
                            animate().alpha(0f).setDuration(this@MainActivity.crossfadeDuration.toLong()).setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    visibility = View.GONE
                                }
                            })
                        }
                    }
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // Returning false for a null request or a network URL lets the web view load
                    // it itself.
                    if (null == request) {
                        return false
                    }
                    val uriStr = request.url.toString()
                    if (URLUtil.isNetworkUrl(uriStr)) {
                        return false
                    }
                    // Other schemes, such as mailto: or tel:, are offered to installed apps, and
                    // the error is dropped if none can open them. True is still returned, so the
                    // web view never tries to load that URL.
                    try {
                        startActivity(Intent("android.intent.action.VIEW", request.url))
                    } catch (ignored: ActivityNotFoundException) {
                    }
                    return true
                }
            }
            settings.run {
                domStorageEnabled = true
                javaScriptEnabled = true
                cacheMode = WebSettings.LOAD_DEFAULT
            }
            isScrollbarFadingEnabled = true
            isVerticalScrollBarEnabled = true
            this@MainActivity.awaitingFirstLoad = true
            // A deal URL from the launching intent is trimmed and used only if it is a non-empty
            // http or https URL. Null, blank, or a value like "tel:123" falls back to the default
            // deals page.
            val dealUrl = this@MainActivity.intent.getStringExtra("com.zalladex.blikapp.deal_url")?.trim()
            loadUrl(
                if (dealUrl == null || dealUrl.isEmpty() || !URLUtil.isNetworkUrl(dealUrl)) "https://m.shop.example/deals?refType=AndroidApp"
                else dealUrl
            )
        }
        // Both buttons get a DialogButtonListener: index 0 opens notification settings, and index
        // 1 only dismisses the dialog.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            with (AlertDialog.Builder(this)) {
                setMessage(R.string.dialog_request_notification)
                setPositiveButton(R.string.dialog_request_notification_settings, DialogButtonListener(this@MainActivity, 0))
                setNegativeButton(R.string.cancel, DialogButtonListener(this@MainActivity, 1))
                create().show()
            }
        }
        fetchMessagingToken()
        // API 33 and later register a back callback on the platform dispatcher. Older versions use
        // the AndroidX dispatcher, whose callback calls goBackOrExit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, BackInvokedForwarder(this, 1))
        } else {
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    this@MainActivity.goBackOrExit()
                }
            })
        }
        this.binding.webView.setOnLongClickListener(ShortCodeLongClickListener(this))
    }
    /**
     * Steps back through the web view's history first and finishes the activity only when there is
     * no earlier page.
     */
    fun goBackOrExit() {
        if (this.binding.webView.canGoBack()) {
            this.binding.webView.goBack()
        } else {
            finish()
        }
    }

    /**
     * The token result goes to a new WindowInsetsAndTokenListener, which queues registration only
     * when the fetch succeeds.
     */
    private fun fetchMessagingToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener(WindowInsetsAndTokenListener(this))
    }

    companion object {
        const val DEFAULT_ARG = 0
    }
}

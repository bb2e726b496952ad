package androidx.lifecycle

import com.zalladex.blikapp.view.activities.MainActivity

/**
 * Only mode 6 is handled; any other mode makes run do nothing. For mode 6 the target must be a
 * MainActivity, or the cast throws ClassCastException.
 */
class TopInsetPaddingRunnable(private val target: Any, private val mode: Int) : Runnable {
    override fun run() {
        when (this.mode) {
            // The page is drawn under the status bar (edge to edge): the WebView starts below it.
            6 -> (this.target as MainActivity).run { binding.webView.setPadding(0, topInset, 0, 0) }
        }
    }
}

package androidx.lifecycle

import com.zalladex.blikapp.view.activities.MainActivity

class a_2(private val b: Any, private val a: Int) : Runnable {
    override fun run() {
        when (this.a) {
            // The page is drawn under the status bar (edge to edge): the WebView starts below it.
            6 -> (this.b as MainActivity).run { binding.webView.setPadding(0, topInset, 0, 0) }
        }
    }
}

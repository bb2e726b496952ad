/*
 * When the web view is long-pressed, shows the stored short code in a centered, selectable text
 * dialog so the user can copy it.
 */
package app.dialog

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.zalladex.blikapp.view.activities.MainActivity

class ShortCodeLongClickListener(private val activity: MainActivity): View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        // Stays as this placeholder when preferences are still null or hold no shortCode entry.
        var shortCode = "Short Code not found."
        this.activity.preferences?.let {
            it.getString("shortCode", null)?.let {
                shortCode = it
            }
        }
        with(AlertDialog.Builder(this.activity)) {
            setView(
                TextView(this@ShortCodeLongClickListener.activity).apply {
                    text = shortCode
                    gravity = Gravity.CENTER
                    setTextIsSelectable(true)
                    setTextColor(Color.BLACK)
                    setPadding(70, 80, 70,40)
                }
            )
            setPositiveButton("Close", DismissClickListener())
            create().show()
        }
        // Returning true consumes the long press, so the view does no default long-click handling
        // of its own.
        return true
    }
}

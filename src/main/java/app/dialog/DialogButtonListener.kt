/*
 * Handles clicks on the notification-permission dialog's buttons. It chooses what to do from the
 * index passed at construction, not from the id the dialog reports. Index 0 opens the system
 * notification settings for this app and closes the dialog; any other index only closes it.
 */
package app.dialog

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES

import com.zalladex.blikapp.view.activities.MainActivity

class DialogButtonListener(private val activity: MainActivity, private val buttonIndex: Int): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, id: Int) {
        when (this.buttonIndex) {
            0 -> {
                Intent().apply {
                    // On API 26 and later the app's notification settings screen is opened
                    // directly by package name. Earlier versions get the general app details
                    // screen, addressed by a package: URI.
                    if (VERSION.SDK_INT > VERSION_CODES.N_MR1) {
                        action = "android.settings.APP_NOTIFICATION_SETTINGS"
                        putExtra("android.provider.extra.APP_PACKAGE", this@DialogButtonListener.activity.application.packageName)
                    } else {
                        action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        data = Uri.fromParts("package", this@DialogButtonListener.activity.application.packageName, null)
                        putExtra("app_package", this@DialogButtonListener.activity.application.packageName)
                        putExtra("app_uid", this@DialogButtonListener.activity.application.applicationInfo?.uid)

                    }
                    this@DialogButtonListener.activity.startActivity(this)
                }
                dialog.dismiss()
            }
            else -> {
                if (!this.activity.isDestroyed) {
                    dialog.dismiss()
                }
            }
        }
    }
}

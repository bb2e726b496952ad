/*
 * One listener type serves two of MainActivity's callbacks. It records the top system-bar inset
 * into the activity, and it passes a successfully fetched messaging token on for registration.
 */
package app.dialog

import android.view.View

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import com.zalladex.blikapp.services.RegisterMessagingToken
import com.zalladex.blikapp.view.activities.MainActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class WindowInsetsAndTokenListener(private val activity: MainActivity) : OnApplyWindowInsetsListener, OnCompleteListener<String> {
    override fun onApplyWindowInsets(
        view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        this.activity.topInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
        // Insets are returned unconsumed so child views still receive them.
        return insets
    }

    override fun onComplete(task: Task<String>) {
        if (task.isSuccessful) {
            // Failed tasks and null tokens are ignored, so no registration is queued for them.
            task.result?.let {
                RegisterMessagingToken.enqueueRegistration(this.activity.applicationContext, it)
            }
        }
    }
}

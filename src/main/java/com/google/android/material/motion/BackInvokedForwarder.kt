/*
 * Relays a system back gesture by mode: mode 0 hands it to a MaterialBackHandler target, and any
 * other mode calls a MainActivity's goBackOrExit.
 */
package com.google.android.material.motion

import android.window.OnBackInvokedCallback

import com.zalladex.blikapp.view.activities.MainActivity

class BackInvokedForwarder(private val target: Any, private val mode: Int) : OnBackInvokedCallback {
    override fun onBackInvoked() {
        when (this.mode) {
            0 -> (this.target as MaterialBackHandler).handleBackInvoked()
            else -> (this.target as MainActivity).goBackOrExit()
        }
    }
}

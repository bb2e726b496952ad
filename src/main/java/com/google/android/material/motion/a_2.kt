package com.google.android.material.motion

import android.window.OnBackInvokedCallback

import com.zalladex.blikapp.view.activities.MainActivity

class a_2(private val b: Any, private val a: Int) : OnBackInvokedCallback {
    override fun onBackInvoked() {
        when (this.a) {
            0 -> (this.b as MaterialBackHandler).handleBackInvoked()
            else -> (this.b as MainActivity).goBackOrExit()
        }
    }
}

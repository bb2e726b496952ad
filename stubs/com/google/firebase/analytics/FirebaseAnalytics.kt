// Stand-in for Google's Firebase Analytics, which is not served here: the app only starts it, and
// this one collects nothing.
package com.google.firebase.analytics

import com.google.firebase.Firebase

class FirebaseAnalytics

private val analytics = FirebaseAnalytics()

val Firebase.analytics: FirebaseAnalytics
    get() = com.google.firebase.analytics.analytics

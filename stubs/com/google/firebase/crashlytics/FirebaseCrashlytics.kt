// Stand-in for Google's Firebase Crashlytics, which can't start without a Firebase project's
// configuration: it sends no report, so turning collection on changes nothing.
package com.google.firebase.crashlytics

import com.google.firebase.Firebase

class FirebaseCrashlytics {
    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {}
}

private val crashlytics = FirebaseCrashlytics()

val Firebase.crashlytics: FirebaseCrashlytics
    get() = com.google.firebase.crashlytics.crashlytics

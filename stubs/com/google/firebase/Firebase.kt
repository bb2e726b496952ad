// Stand-in for Google's Firebase (com.google.firebase:firebase-common's entry point), whose
// services are not served here: the receiver of the analytics and crashlytics extensions.
package com.google.firebase

object Firebase

// Stand-in for Google's RemoteMessage (firebase-messaging, not served here): a push message's
// data, as key/values.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)

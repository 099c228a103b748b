// Stand-in for Firebase: the receiver of the Firebase extensions (Firebase.analytics).
package com.google.firebase

object Firebase

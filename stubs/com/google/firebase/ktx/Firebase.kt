// Stand-in for Firebase KTX (com.google.firebase:firebase-common-ktx): the receiver of the Firebase.x extension properties.
package com.google.firebase.ktx

object Firebase

/*
 * STAND-IN, not part of the app: Firebase Cloud Messaging's registration token. The real
 * FirebaseMessaging needs a Firebase project (google-services.json) and Google's servers; this
 * shadow hands out a fixed token at once, as FirebaseMessaging.getInstance().token does on a phone.
 * Registered as a Robolectric shadow (@Config(shadows = [...]) in the start class and tests); the
 * app keeps calling the real com.google.firebase.messaging classes.
 */
package stubs.google

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow

@Implements(value = FirebaseMessaging::class, isInAndroidSdk = false)
class StandInFirebaseMessaging {
    @Implementation
    fun getToken(): Task<String> =
        fcmToken?.let { Tasks.forResult(it) } ?: Tasks.forException(Exception("no token (stand-in)"))

    companion object {
        /** The token handed out; null makes the token request fail. */
        @JvmStatic
        var fcmToken: String? = "stand-in-fcm-token"

        private val messaging: FirebaseMessaging by lazy { Shadow.newInstanceOf(FirebaseMessaging::class.java) }

        @JvmStatic
        @Implementation
        fun getInstance(): FirebaseMessaging = messaging
    }
}

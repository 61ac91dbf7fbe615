/*
 * STAND-IN, not part of the app: Google Play services as a phone that has them installed. No host
 * here has Play services, so GoogleApiAvailability reports them missing and MainViewModel stops the
 * app. Registered as a Robolectric shadow (@Config(shadows = [...]) in the start class and tests);
 * the app keeps calling the real com.google.android.gms classes.
 */
package stubs.google

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(value = GoogleApiAvailability::class, isInAndroidSdk = false)
class StandInGoogleApiAvailability {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = availability

    companion object {
        /** What every check answers; a test may set another ConnectionResult code. */
        @JvmStatic
        var availability: Int = ConnectionResult.SUCCESS
    }
}

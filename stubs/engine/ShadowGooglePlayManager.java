/* Engine stand-in: records the calls that reach the native methods of com.norroren.GooglePlayManager. */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.norroren.GooglePlayManager", isInAndroidSdk = false)
public class ShadowGooglePlayManager {
    @Implementation
    protected void nativeOnGooglePlayConnected(String token, String name) {
        EngineLog.record("nativeOnGooglePlayConnected", token, name);
    }

    @Implementation
    protected void nativeOnGooglePlayFailedToConnect(boolean error) {
        EngineLog.record("nativeOnGooglePlayFailedToConnect", error);
    }

    @Implementation
    protected void nativeOnGooglePlayLogout() {
        EngineLog.record("nativeOnGooglePlayLogout");
    }
}

/* Engine stand-in: records the calls that reach the native methods of com.norroren.GooglePlayManager. */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each method logs its arguments to EngineLog instead of running native code.
 */
@Implements(className = "com.norroren.GooglePlayManager", isInAndroidSdk = false)
public class ShadowGooglePlayManager {
    @Implementation
    protected void nativeOnGooglePlayConnected(String token, String playerId) {
        EngineLog.record("nativeOnGooglePlayConnected", token, playerId);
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

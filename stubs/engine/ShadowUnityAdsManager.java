/* Engine stand-in: records the calls that reach the native methods of com.norroren.UnityAdsManager. */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.norroren.UnityAdsManager", isInAndroidSdk = false)
public class ShadowUnityAdsManager {
    @Implementation
    protected void nativeOnFinishAd(boolean success) {
        EngineLog.record("nativeOnFinishAd", success);
    }
}

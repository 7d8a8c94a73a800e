/* Engine stand-in: records the calls that reach the native methods of com.norroren.HelpshiftManager. */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.norroren.HelpshiftManager", isInAndroidSdk = false)
public class ShadowHelpshiftManager {
    @Implementation
    protected static void nativeHsManagerCountRequestCallback(int count) {
        EngineLog.record("nativeHsManagerCountRequestCallback", count);
    }

    @Implementation
    protected void nativeHsManagerSetJniObject() {
        EngineLog.record("nativeHsManagerSetJniObject");
    }
}

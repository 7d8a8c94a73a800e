/* Engine stand-in: records the calls that reach the native methods of com.norroren.PackFilesManager. */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.norroren.PackFilesManager", isInAndroidSdk = false)
public class ShadowPackFilesManager {
    @Implementation
    protected void nativeGetVideoSize() {
        EngineLog.record("nativeGetVideoSize");
    }
}

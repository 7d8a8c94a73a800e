/* Engine stand-in: records the calls that reach the native methods of com.norroren.socialconnect.VkSC. */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each callback logs its arguments to EngineLog instead of running native code.
 */
@Implements(className = "com.norroren.socialconnect.VkSC", isInAndroidSdk = false)
public class ShadowVkSC {
    @Implementation
    protected void nativeOnVkGroupJoin(boolean success) {
        EngineLog.record("nativeOnVkGroupJoin", success);
    }

    @Implementation
    protected void nativeOnIsVkGroupJoined(String groupId, boolean joined) {
        EngineLog.record("nativeOnIsVkGroupJoined", groupId, joined);
    }

    @Implementation
    protected void nativeOnIsInstallFromVk(boolean link) {
        EngineLog.record("nativeOnIsInstallFromVk", link);
    }
}

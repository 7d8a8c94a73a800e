/* Engine stand-in: records the calls that reach the native methods of com.norroren.HelpshiftManager.InternalHandler. */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.norroren.HelpshiftManager$InternalHandler", isInAndroidSdk = false)
public class ShadowHelpshiftManagerInternalHandler {
    @Implementation
    protected void nativeHsHandlerUpdateInfo() {
        EngineLog.record("nativeHsHandlerUpdateInfo");
    }
}

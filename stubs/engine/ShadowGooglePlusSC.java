/* Engine stand-in: records the calls that reach the native methods of com.norroren.socialconnect.GooglePlusSC. */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.norroren.socialconnect.GooglePlusSC", isInAndroidSdk = false)
public class ShadowGooglePlusSC {
    @Implementation
    protected void nativeUpdateGoogleButtons(boolean signedIn) {
        EngineLog.record("nativeUpdateGoogleButtons", signedIn);
    }
}

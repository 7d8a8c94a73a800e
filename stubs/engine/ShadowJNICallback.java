/* Engine stand-in: records the calls that reach the native methods of com.norroren.JNICallback. */
package engine;

import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.norroren.JNICallback", isInAndroidSdk = false)
public class ShadowJNICallback {
    @Implementation
    protected static void Invoke(long native_ptr, Bundle b) {
        EngineLog.record("Invoke", native_ptr, b);
    }
}

/* Engine stand-in: records the calls that reach the native methods of com.norroren.GameView. */
package engine;

import com.norroren.KeyEventData;
import com.norroren.TouchEventData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Each native method only logs its call to EngineLog, so nothing initialises, renders or handles
 * input; the view's surface behaviour comes from Robolectric's GLSurfaceView shadow.
 */
@Implements(className = "com.norroren.GameView", isInAndroidSdk = false)
public class ShadowGameView extends ShadowGLSurfaceView {
    @Implementation
    protected static void nativeInit() {
        EngineLog.record("nativeInit");
    }

    @Implementation
    protected static void nativeResize(int width, int height) {
        EngineLog.record("nativeResize", width, height);
    }

    @Implementation
    protected static void nativeRender() {
        EngineLog.record("nativeRender");
    }

    @Implementation
    protected static void nativeTouchEvent(TouchEventData event) {
        EngineLog.record("nativeTouchEvent", event.ActionCode, event.X, event.Y);
    }

    @Implementation
    protected static void nativeKeyEvent(KeyEventData event) {
        EngineLog.record("nativeKeyEvent", event.ActionCode, event.KeyCode, event.UniChar);
    }

    @Implementation
    protected static void nativePause() {
        EngineLog.record("nativePause");
    }

    @Implementation
    protected static void nativeResume() {
        EngineLog.record("nativeResume");
    }

    @Implementation
    protected static void nativeOnEulaResult(String resultURL, boolean accepted) {
        EngineLog.record("nativeOnEulaResult", resultURL, accepted);
    }
}

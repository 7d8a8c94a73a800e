package com.norroren;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bosphere.filelogger.FL;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL view. GameRenderer hands the GL thread's callbacks to the engine through the
 * methods below; touches and keys are queued on the UI thread and reach the engine, in order, at
 * the start of the next frame on the GL thread.
 */
public class GameView extends GLSurfaceView {
    private static final String LOG_TAG = "GameView";

    /** Set by MoviePlayerActivity while a movie plays; no frame is drawn meanwhile. */
    public static volatile boolean mPlayingMovie = false;

    private final ConcurrentLinkedQueue<Object> mInputEvents = new ConcurrentLinkedQueue<Object>();

    public GameView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(new GameRenderer(this));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void glSurfaceCreated(GL10 gl, EGLConfig config) {
        FL.d(LOG_TAG, "glSurfaceCreated");
        nativeInit();
    }

    public void resizeGame(int width, int height) {
        nativeResize(width, height);
    }

    public void renderGame() {
        if (mPlayingMovie) {
            return;
        }

        Object event;
        while ((event = mInputEvents.poll()) != null) {
            if (event instanceof TouchEventData) {
                nativeTouchEvent((TouchEventData) event);
            } else {
                nativeKeyEvent((KeyEventData) event);
            }
        }
        nativeRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = event.getActionIndex();
        mInputEvents.add(new TouchEventData(event.getActionMasked(), event.getX(index), event.getY(index)));
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        mInputEvents.add(new KeyEventData(event.getAction(), keyCode, event.getUnicodeChar()));
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        mInputEvents.add(new KeyEventData(event.getAction(), keyCode, event.getUnicodeChar()));
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        nativePause();
    }

    @Override
    public void onResume() {
        super.onResume();
        nativeResume();
    }

    private static native void nativeInit();

    private static native void nativeResize(int width, int height);

    private static native void nativeRender();

    private static native void nativeTouchEvent(TouchEventData event);

    private static native void nativeKeyEvent(KeyEventData event);

    private static native void nativePause();

    private static native void nativeResume();

    /** Tells the engine which button of the EULA dialog was pressed. */
    static native void nativeOnEulaResult(String resultURL, boolean accepted);
}

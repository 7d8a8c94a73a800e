/*
 * Builds HotelActivity through Robolectric and checks what the screen and the engine see. Before
 * the GL check that means the theme, cutout mode and splash; after it, the GameView and the pop-up
 * container. It also covers texture compression chosen from GL extension strings, and frames,
 * touches, keys and lifecycle events turned into native calls logged by EngineLog. start returns
 * the root layout, whose child 0 is the GL check's view and later the GameView, and whose child 1
 * first holds the splash. gameRenderer passes the GL check and clears the log, so later assertions
 * see only the calls that follow.
 */
package com.norroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelrovia.zge.AudioFocusHelper;
import com.sylarix.farmscapes.HotelActivity;
import com.vk.sdk.VKSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import engine.EngineLog;

/** The game's screen: theme and splash, GL check, frames, input and lifecycle reaching the engine. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    private ActivityController<HotelActivity> controller;
    private HotelActivity activity;
    /**
     * The same activity seen as com.norroren.Test, whose fields give access to the GameView, pack
     * files manager, audio system and audio focus helper.
     */
    private com.norroren.Test game;

    @Before
    public void setUp() {
        TestState.reset();
    }

    private ViewGroup start() {
        controller = Robolectric.buildActivity(HotelActivity.class).setup();
        activity = controller.get();
        game = activity;
        // The root layout is the first child of android.R.id.content.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private GLSurfaceView.Renderer gameRenderer() {
        GameStartTest.passGlCheck(activity, "GL_OES_compressed_ETC1_RGB8_texture");
        EngineLog.clear();
        // The GameView's renderer field is private, so it is read by reflection once the GL check
        // has put the GameView in place.
        return ReflectionHelpers.getField(game.mGameView, "mRenderer");
    }

    private static int themeOf(Activity a) {
        // The theme resource id is read by calling getThemeResId through reflection.
        return ReflectionHelpers.callInstanceMethod(a, "getThemeResId");
    }

    @Test
    public void themeAndSplashUntilTheGameViewTakesOver() {
        ViewGroup content = start();
        // On the SDK 35 framework the activity takes the Samsung theme and lays out into
        // short-edge display cutouts.
        assertEquals(R.style.AppTheme_Samsung, themeOf(activity));
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        ImageView splash = (ImageView) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
        assertEquals(R.drawable.launch_screen, shadowOf(splash.getDrawable()).getCreatedFromResId());
        assertEquals(Color.WHITE, ((ColorDrawable) content.getBackground()).getColor());

        // Even an empty extension string passes the check. Afterwards the root holds exactly the
        // GameView and the pop-up container, and the splash is gone.
        GameStartTest.passGlCheck(activity, "");
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof GameView);
        assertEquals(R.id.container_pop_up, content.getChildAt(1).getId());
    }

    /** Older Androids, told by SDK_INT (only the SDK 35 framework runs here). */
    @Test
    public void olderAndroidsGetThePlainThemeAndNoSplash() {
        int sdk = Build.VERSION.SDK_INT;
        try {
            // SDK_INT is a static field, so it is overwritten here and put back in the finally
            // block, keeping later tests on the real value.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
            ViewGroup content = start();
            // At 27 the plain AppTheme is used and the splash holder stays empty.
            assertEquals(R.style.AppTheme, themeOf(activity));
            assertEquals(0, ((ViewGroup) content.getChildAt(1)).getChildCount());

            // At 30 the Samsung theme returns, but there is still no splash and the root has no
            // background.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
            content = start();
            assertEquals(R.style.AppTheme_Samsung, themeOf(activity));
            assertEquals(0, ((ViewGroup) content.getChildAt(1)).getChildCount());
            assertEquals(null, content.getBackground());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void glCheckChoosesTheTextureCompression() {
        start();
        GameStartTest.passGlCheck(activity, "GL_OES_compressed_ETC1_RGB8_texture GL_EXT_texture_compression_s3tc");
        // With both ETC1 and S3TC present, S3TC wins, giving type 4 and the name dxt.
        assertEquals(4, game.mPackFilesManager.getTexturesType());
        assertEquals("dxt", game.mPackFilesManager.getTexturesName());
    }

    @Test
    public void textureChoiceRules() {
        PackFilesManager p = new PackFilesManager();
        // Each row holds an extension string, the expected type and the expected name. The
        // s3tc_srgb row shows that a longer name which merely starts with a known extension does
        // not count, so that row falls back to type 0, "uni", the same name that ETC1 alone gets
        // with type 1.
        String[][] table = {
                {"GL_IMG_texture_compression_pvrtc", "2", "pvr"},
                {"GL_AMD_compressed_ATC_texture GL_OES_compressed_ETC1_RGB8_texture", "3", "atc"},
                {"GL_OES_compressed_ETC1_RGB8_texture", "1", "uni"},
                {"GL_OES_depth24 GL_EXT_texture_compression_s3tc_srgb", "0", "uni"},
                // the first compression better than ETC wins
                {"GL_EXT_texture_compression_s3tc GL_IMG_texture_compression_pvrtc", "4", "dxt"},
        };
        // One PackFilesManager is reused for every row, so each row also checks that a new string
        // replaces the previous choice.
        for (String[] row : table) {
            p.setUpGLExtensionsString(row[0]);
            assertEquals(row[0], Integer.parseInt(row[1]), p.getTexturesType());
            assertEquals(row[0], row[2], p.getTexturesName());
        }
    }

    @Test
    public void framesReachTheEngineButNotWhileAMoviePlays() {
        start();
        GLSurfaceView.Renderer renderer = gameRenderer();
        // Surface creation, resize and a frame map to nativeInit, nativeResize with the size, and
        // nativeRender, in that order.
        renderer.onSurfaceCreated(GameStartTest.gl(""), null);
        renderer.onSurfaceChanged(GameStartTest.gl(""), 1280, 720);
        renderer.onDrawFrame(GameStartTest.gl(""));
        assertEquals(Arrays.asList("nativeInit()", "nativeResize(1280, 720)", "nativeRender()"), EngineLog.calls());

        // mPlayingMovie is static. While it is true a frame makes no engine call, and it is set
        // back to false so the following frame and later tests render normally.
        GameView.mPlayingMovie = true;
        renderer.onDrawFrame(GameStartTest.gl(""));
        assertEquals(3, EngineLog.calls().size());
        GameView.mPlayingMovie = false;
        renderer.onDrawFrame(GameStartTest.gl(""));
        assertEquals("nativeRender()", EngineLog.calls().get(3));
    }

    @Test
    public void touchesAndKeysReachTheEngineInOrderOnTheNextFrame() {
        start();
        GLSurfaceView.Renderer renderer = gameRenderer();
        long t = SystemClock.uptimeMillis();
        // These touches and key events are only queued; nothing reaches the engine until the next
        // frame runs.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 30f, 40f, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 30f, 40f, 0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertTrue(EngineLog.calls().isEmpty());

        renderer.onDrawFrame(GameStartTest.gl(""));
        // Down, move and up arrive as the MotionEvent action values 0, 2 and 1 with their
        // coordinates, and 29 is KEYCODE_A. All of them arrive before the frame's nativeRender.
        assertEquals(Arrays.asList("nativeTouchEvent(0, 10.0, 20.0)", "nativeTouchEvent(2, 30.0, 40.0)",
                "nativeTouchEvent(1, 30.0, 40.0)",
                "nativeKeyEvent(0, 29, 97)", "nativeKeyEvent(1, 29, 97)", "nativeRender()"), EngineLog.calls());
    }

    @Test
    public void lifecycleReachesTheEngineAndTheParts() throws InterruptedException {
        start();
        gameRenderer();
        controller.pause();
        // Pausing sends nativePause. Resuming sends nativeResume, and running the looper lets
        // GooglePlayManager's silent sign-in fail with the flag true.
        assertEquals(Arrays.asList("nativePause()"), EngineLog.calls());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // signed out: the resumed GooglePlayManager tries a silent sign-in, which fails
        assertEquals(Arrays.asList("nativePause()", "nativeResume()", "nativeOnGooglePlayFailedToConnect(true)"), EngineLog.calls());

        EngineLog.clear();
        NativeCallsReciever.InitSocialNetworks(); // as the engine does
        // A cancelled result for request 9001 reports a failed connection with the flag false, and
        // the VK result with user id 42 gives nativeOnSocialLogin(1, 42).
        activity.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(VKSdk.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra(VKSdk.EXTRA_USER_ID, "42"));
        assertEquals(Arrays.asList("nativeOnGooglePlayFailedToConnect(false)", "nativeOnSocialLogin(1, 42)"), EngineLog.calls());

        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // While the activity is running, the saved state asks GooglePlayManager to connect on the
        // next start; after pause and stop it does not.
        assertTrue(state.getBoolean("GooglePlayManager_mNeedConnectOnStart"));
        controller.pause().stop().saveInstanceState(state = new Bundle());
        assertFalse(state.getBoolean("GooglePlayManager_mNeedConnectOnStart"));
        controller.destroy();
        // Destroying the activity ends the audio thread, and join waits up to one second for it.
        game.mAudioSystem.join(1000);
        assertFalse(game.mAudioSystem.isAlive());
    }

    /** Window focus asks for audio focus, pause gives it up; orientation is set again on a configuration change. */
    @Test
    public void audioFocusAndOrientation() {
        start();
        final List<String> focus = new ArrayList<>();
        // The helper is replaced by a subclass that records each request and abandon together with
        // the real result.
        game.mAudioFocusHelper = new AudioFocusHelper(activity) {
            @Override
            public boolean requestFocus() {
                boolean granted = super.requestFocus();
                focus.add("request " + granted);
                return granted;
            }

            @Override
            public boolean abandonFocus() {
                focus.add("abandon " + super.abandonFocus());
                return true;
            }
        };
        // Gaining window focus requests audio focus and pausing abandons it; both are granted.
        controller.windowFocusChanged(true);
        controller.pause();
        assertEquals(Arrays.asList("request true", "abandon true"), focus);

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // With support_autorotate on, a landscape configuration change moves the requested
        // orientation from LANDSCAPE to SENSOR_LANDSCAPE.
        TestState.features("support_autorotate");
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }
}

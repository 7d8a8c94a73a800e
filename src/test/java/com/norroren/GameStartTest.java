/*
 * Starts HotelActivity as Android would and checks the hand-over from the GL check's surface to
 * the GameView. It prints the view tree and the logged engine calls to the test output. The static
 * helpers gl and passGlCheck are shared with the other screen tests. gl builds a GL10 that answers
 * glGetString with a given string, and passGlCheck feeds that to the check's renderer and then
 * runs the main looper so that whatever the check posted takes effect.
 */
package com.norroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sylarix.farmscapes.HotelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import engine.EngineLog;

/** The start: the game comes up as Android starts it, and the GL check hands over to the GameView. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    /** A GL10 whose extension string is the given one, as the device's GL would answer. */
    static GL10 gl(String extensions) {
        // A dynamic proxy answers every glGetString call, whatever constant is asked for, with the
        // given string, and every other GL10 method with null.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> method.getName().equals("glGetString") ? extensions : null);
    }

    /** The GL check's renderer, handed the extension string as the GL thread would. */
    static void passGlCheck(HotelActivity activity, String extensions) {
        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        GLSurfaceView chooser = (GLSurfaceView) content.getChildAt(0);
        // The check's renderer is private to GLSurfaceView, so it is read by reflection and called
        // directly on the test thread rather than on a GL thread.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(chooser, "mRenderer");
        renderer.onSurfaceCreated(gl(extensions), null);
        // Idling runs what the check posted to the main thread, such as the switch to the
        // GameView, before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Prints the view tree depth-first, indenting each level by two more spaces and adding the
     * resource entry name of any view that has an id.
     */
    static void print(String indent, View view) {
        System.out.println(indent + view.getClass().getSimpleName()
                + (view.getId() != View.NO_ID ? " #" + view.getResources().getResourceEntryName(view.getId()) : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(indent + "  ", ((ViewGroup) view).getChildAt(i));
        }
    }

    @Before
    public void setUp() {
        TestState.reset();
    }

    @Test
    public void gameComesUpAndTheGameViewReplacesTheGlCheck() {
        String extensions = "GL_OES_compressed_ETC1_RGB8_texture GL_EXT_texture_compression_s3tc";
        HotelActivity activity = Robolectric.buildActivity(HotelActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApp);
        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("== screen after start");
        print("", content);
        assertTrue(content.getChildAt(0) instanceof GLSurfaceView);
        // Before the check, the root shows the GL check's surface first, and then a holder whose
        // first child is the splash image.
        assertTrue(((ViewGroup) content.getChildAt(1)).getChildAt(0) instanceof ImageView);
        assertNotNull(activity.findViewById(R.id.container_pop_up));

        passGlCheck(activity, extensions);
        System.out.println("== screen after the GL check (" + extensions + ")");
        print("", content);
        System.out.println("texture type " + ((com.norroren.Test) activity).mPackFilesManager.getTexturesType() + " \"" + ((com.norroren.Test) activity).mPackFilesManager.getTexturesName() + "\"");
        // S3TC among the extensions selects the dxt textures.
        assertEquals("dxt", ((com.norroren.Test) activity).mPackFilesManager.getTexturesName());
        assertTrue(content.getChildAt(0) instanceof GameView);
        assertEquals(2, content.getChildCount());
        // The second child is no longer a GLSurfaceView, so the check's surface has been removed.
        assertFalse(content.getChildAt(1) instanceof GLSurfaceView);
        System.out.println("== reached the engine stand-in");
        for (String call : EngineLog.calls()) System.out.println(call);
    }
}

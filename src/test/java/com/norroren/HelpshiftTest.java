/*
 * Drives the Helpshift support bridge under Robolectric. Starting the game activity installs
 * Helpshift from the build's resources. After that, the manager's FAQ, conversation and
 * unread-count calls and the deep-link activity open screens that are recorded in Support.screens.
 * A second case starts from an activity whose package has no settings and checks that the same
 * calls open nothing, set no user and send no count to the engine.
 */
package com.norroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.helpshift.Core;
import com.helpshift.support.Support;
import com.sylarix.farmscapes.HotelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import engine.EngineLog;

/** Support chat: the activity installs Helpshift; the engine and deep links open its screens. */
@RunWith(RobolectricTestRunner.class)
public class HelpshiftTest {
    @Before
    public void setUp() {
        // The values asserted below are static, so each test starts from the reset state; the
        // second test's empty screen list depends on this.
        TestState.reset();
    }

    /**
     * Builds the deep-link activity with a VIEW intent for the URI and takes it through setup.
     * Callers check isFinishing() to see that it closed itself after handling the link.
     */
    static Activity deepLink(String uri) {
        return Robolectric.buildActivity(HelpshiftManager.DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
    }

    /** An activity of a build whose resources have no Helpshift settings. */
    public static class NoSettingsActivity extends Activity {
        /**
         * Answering "android" makes a lookup of the game's Helpshift settings under this package
         * find none, so Initialize leaves Core uninstalled.
         */
        @Override
        public String getPackageName() {
            return "android";
        }
    }

    @Test
    public void supportScreensUnreadCountAndDeepLinks() {
        // Setting up the game activity is what installs Helpshift; the key checked next is read
        // from resources.
        Robolectric.buildActivity(HotelActivity.class).setup();
        assertTrue(Core.installed);
        assertEquals("placeholder-helpshift-key", Core.apiKey);

        HelpshiftManager.instance().showFaq();
        HelpshiftManager.instance().showConversation();
        // Opening the conversation sets an empty user identifier and asks the engine to refresh
        // through nativeHsHandlerUpdateInfo.
        assertEquals("", Core.user.getIdentifier());
        assertTrue(EngineLog.calls().contains("nativeHsHandlerUpdateInfo()"));

        // The count is posted to the main looper, so the engine callback with 4 appears only after
        // idle() runs it.
        Support.unreadCount = 4;
        HelpshiftManager.instance().requestUnreadMessagesCount();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EngineLog.calls().contains("nativeHsManagerCountRequestCallback(4)"));

        // One path segment opens that FAQ section; a second segment opens the single FAQ it names.
        // Either way the activity finishes, and the screens list in opening order.
        assertTrue(deepLink("farmscapes://helpshift/section-7").isFinishing());
        assertTrue(deepLink("farmscapes://helpshift/section-7/faq-12").isFinishing());
        assertEquals(Arrays.asList("faqs", "conversation", "faq_section:section-7", "single_faq:faq-12"), Support.screens);
    }

    @Test
    public void withoutSettingsCallsOnlyLog() {
        // Only Initialize is called, with no game activity started, so nothing else can install
        // Helpshift.
        HelpshiftManager.instance().Initialize(Robolectric.buildActivity(NoSettingsActivity.class).setup().get());
        assertFalse(Core.installed);
        HelpshiftManager.instance().showFaq();
        HelpshiftManager.instance().showConversation();
        HelpshiftManager.instance().requestUnreadMessagesCount();
        deepLink("farmscapes://helpshift/section-7");
        // The looper is idled so that a posted count answer would have run; its absence in the log
        // is therefore meaningful.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Support.screens.isEmpty());
        assertNull(Core.user);
        assertFalse(EngineLog.calls().toString().contains("nativeHsManagerCountRequestCallback"));
    }
}

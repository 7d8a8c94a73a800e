/*
 * Calls the static NativeCallsReciever entry points as the engine would, for network 1 and network
 * 2, and checks the engine callbacks EngineLog records, in order. Screens started for a result are
 * answered through answer(), and queued work is run with idle() on the main looper, so each
 * assertion comes after the tasks it depends on. Network responses are preset in the static maps
 * GraphRequest.answers and VKApi.answers before the call that reads them. tearDown destroys the
 * activity and clears the current VK token, so a later test does not start logged in.
 */
package com.norroren;

import static com.norroren.NativeCallsReciever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.sylarix.farmscapes.HotelActivity;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.dialogs.VKShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import engine.EngineLog;

/** Facebook (network 1) and VK (network 2) as the engine drives them through NativeCallsReciever. */
@RunWith(RobolectricTestRunner.class)
public class SocialNetworksTest {
    private ActivityController<HotelActivity> controller;
    private HotelActivity activity;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String calls() {
        return EngineLog.calls().toString();
    }

    static String last() {
        List<String> calls = EngineLog.calls();
        // Returns the latest callback and throws if none has been recorded.
        return calls.get(calls.size() - 1);
    }

    /** The screen last started for a result answers, as the user leaves it; returns its intent. */
    static Intent answer(Activity activity, int resultCode, Intent data) {
        // Takes the next activity started for a result, delivers the given result to the activity,
        // and then idles so the callbacks that follow are recorded.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, resultCode, data);
        idle();
        return started;
    }

    static Intent user(String key, String id) {
        // Builds a login result with the user id under the given key and the token "tok-" plus the
        // id, so "7" gives "tok-7".
        return new Intent().putExtra(key, id).putExtra("access_token", "tok-" + id);
    }

    @Before
    public void setUp() {
        TestState.reset();
        controller = Robolectric.buildActivity(HotelActivity.class).setup();
        activity = controller.get();
        // The log is cleared after setup so callbacks from starting the activity are not counted.
        EngineLog.clear();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        VKAccessToken.setCurrent(null);
        idle();
    }

    @Test
    public void networksComeFromSettingsAndUnknownCodesDoNothing() {
        socialWakeUp(1);
        // Before InitSocialNetworks, a wake-up produces no callback at all.
        assertTrue(EngineLog.calls().isEmpty());
        InitSocialNetworks();
        socialWakeUp(1);
        socialWakeUp(2);
        socialWakeUp(3);
        socialLogin(0);
        assertEquals("", socialGetAccessToken(9));
        // After init, networks 1 and 2 each answer the wake-up with false and an empty id, because
        // no one is logged in; network 3, login code 0 and token request 9 add no callback, and
        // the token is empty.
        assertEquals("[nativeOnSocialWakeUp(false, ), nativeOnSocialWakeUp(false, )]", calls());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void facebook() {
        InitSocialNetworks();
        socialLogin(1);
        answer(activity, Activity.RESULT_OK, user(LoginManager.EXTRA_USER_ID, "7"));
        assertTrue(EngineLog.calls().contains("nativeOnSocialLogin(1, 7)"));
        assertEquals("7", socialGetUserId(1));
        assertEquals("tok-7", socialGetAccessToken(1));

        // Graph answers are keyed by request path and written as single-quoted JSON.
        GraphRequest.answers.put("/me", "{'id':'7'}");
        GraphRequest.answers.put("/me/friends", "{'data':[{'id':'1','name':'Ann','picture':{'data':{'url':'u1'}}},"
                + "{'id':'2','name':'Bob','picture':{'data':{'url':'u2'}}}]}");
        Profile.setCurrentProfile(new Profile("7", "Ann Lee"));
        EngineLog.clear();
        socialWakeUp(1);
        socialGetUserName(1);
        socialGetFriendList(1);
        socialShare("Harvest", "Big harvest", "http://img", "http://farm", 1);
        // Answering the share dialog with RESULT_OK reports a successful share.
        answer(activity, Activity.RESULT_OK, new Intent());
        socialSendAppRequest(new String[] {"5"}, "Join", "Farm", 1, true);
        // The game request dialog returns the recipient ids, and these are reported back to the
        // engine.
        answer(activity, Activity.RESULT_OK, new Intent().putExtra(GameRequestDialog.EXTRA_TO, new String[] {"5"}));
        assertEquals("[nativeOnSocialWakeUp(true, 7), nativeOnSocialUserName(true, Ann Lee), "
                + "nativeOnSocialFriendList(true, [1, 2], [Ann, Bob], [u1, u2]), nativeOnSocialShare(true), "
                + "nativeOnSocialSendAppRequest(true, [5])]", calls());

        EngineLog.clear();
        socialLogout(1);
        // Logout first reports the token of network 1 as empty, then reports the logout.
        assertEquals("[nativeOnSocialAccessTokenChanged(, 1), nativeOnSocialLogout()]", calls());
    }

    @Test
    public void facebookFailuresAndTokenChangesOnlyWhileResumed() {
        InitSocialNetworks();
        socialLogin(1);
        // A cancelled login reports code 2, and a result carrying an error extra reports code 0.
        answer(activity, Activity.RESULT_CANCELED, null);
        socialLogin(1);
        answer(activity, Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "denied"));
        // Setting a current token reports it to the engine as a token change for network 1.
        AccessToken.setCurrentAccessToken(new AccessToken("t1", "7", null, false));
        socialWakeUp(1);
        // A null answer for /me makes the wake-up fail, even with a token in place.
        GraphRequest.answers.put("/me", null);
        socialWakeUp(1);
        // One friend lacks a picture, so the whole friend list fails and its arrays are empty.
        GraphRequest.answers.put("/me/friends", "{'data':[{'id':'1','name':'Ann','picture':{'data':{'url':'u1'}}},"
                + "{'id':'2','name':'Bob'}]}");
        socialGetFriendList(1);
        assertEquals("[nativeOnSocialLogin(2, ), nativeOnSocialLogin(0, ), nativeOnSocialAccessTokenChanged(t1, 1), "
                + "nativeOnSocialWakeUp(false, ), nativeOnSocialWakeUp(false, ), nativeOnSocialFriendList(false, [], [], [])]", calls());

        // While the activity is paused, token changes are not reported; after resume they are
        // reported again.
        controller.pause();
        AccessToken.setCurrentAccessToken(new AccessToken("t2", "7", null, false));
        assertFalse(calls().contains("t2"));
        controller.resume();
        AccessToken.setCurrentAccessToken(new AccessToken("t3", "7", null, false));
        assertEquals("nativeOnSocialAccessTokenChanged(t3, 1)", last());
    }

    @Test
    public void vk() {
        InitSocialNetworks();
        Vk_Login();
        answer(activity, Activity.RESULT_OK, user(VKSdk.EXTRA_USER_ID, "42"));
        assertEquals("tok-42", Vk_GetAccessToken());
        // VK answers are keyed by API method name.
        VKApi.answers.put("users.get", "{'response':[{'first_name':'Ivan','last_name':'Petrov'}]}");
        VKApi.answers.put("friends.get", "{'response':{'items':[{'id':1,'first_name':'Ann','last_name':'Lee','photo_100':'p1'},"
                + "{'id':2,'first_name':'Bob','last_name':'Ray','photo_200':'p2'}]}}");
        VKApi.answers.put("friends.getAppUsers", "{'response':[2]}");
        VKApi.answers.put("apps.sendRequest", "{'response':1}");
        VKApi.answers.put("groups.isMember", "{'response':1}");
        VKApi.answers.put("groups.join", "{'response':1}");
        // Idling here runs the callbacks left over from login before the log is cleared.
        idle();
        EngineLog.clear();
        Vk_WakeUp();
        Vk_GetUserName();
        Vk_GetFriendList(false);
        socialGetFriendInviteList(2);
        socialSendAppRequest(new String[] {"1"}, "Come", "Farm", 2, false);
        Vk_IsGroupJoined("farm");
        Vk_GroupJoin("farm");
        idle();
        // Photos come from photo_100 or photo_200, and the invite list leaves out app users:
        // friends.getAppUsers returns 2, so only friend 1 remains. That list is reported last,
        // after the other queued requests, and the VK app request reports an empty id list.
        assertEquals("[nativeOnSocialWakeUp(true, 42), nativeOnSocialUserName(true, Ivan Petrov), "
                + "nativeOnSocialFriendList(true, [1, 2], [Ann Lee, Bob Ray], [p1, p2]), nativeOnSocialSendAppRequest(true, []), "
                + "nativeOnIsVkGroupJoined(farm, true), nativeOnVkGroupJoin(true), "
                + "nativeOnSocialFriendInviteList(true, [1], [Ann Lee], [p1])]", calls());

        VKShareDialog.shown = null;
        Vk_Share("http://farm", "Big harvest", "no image", "Farm");
        // Completing the shown share dialog reports success.
        VKShareDialog.shown.complete(9);
        assertEquals("nativeOnSocialShare(true)", last());

        Vk_Logout();
        // The logout is reported at once, and the empty token for network 2 is reported only after
        // the looper runs.
        assertEquals("nativeOnSocialLogout()", last());
        idle();
        assertEquals("nativeOnSocialAccessTokenChanged(, 2)", last());
    }

    @Test
    public void vkWakeUpErrorsRetriesGroupCacheAndFailedLogin() {
        InitSocialNetworks();
        VKAccessToken.setCurrent(new VKAccessToken("t", "42"));
        // Each of these error codes from users.get ends the wake-up in failure.
        for (int code : new int[] {1, 6, 9, 10}) {
            VKApi.answers.put("users.get", code);
            Vk_WakeUp();
            idle();
            assertEquals("nativeOnSocialWakeUp(false, )", last());
        }
        EngineLog.clear();
        VKApi.answers.put("users.get", 8);
        // With code 8 the wake-up is retried: after one task nothing has been reported, and once
        // users.get succeeds, the retry reports success.
        socialWakeUp(2);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(EngineLog.calls().isEmpty());
        VKApi.answers.put("users.get", "{'response':[]}");
        idle();
        assertEquals("[nativeOnSocialWakeUp(true, 42)]", calls());
        VKApi.answers.put("users.get", 8);
        Vk_WakeUp();
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // When code 8 persists, the second task reports failure and the looper is left idle, so
        // the wake-up is retried only once.
        assertEquals("nativeOnSocialWakeUp(false, )", last());
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

        VKApi.answers.put("groups.isMember", "{'response':0}");
        // A first check that returns 0 caches the group as not joined.
        Vk_IsGroupJoined("farm");
        idle();
        VKApi.answers.put("groups.isMember", "{'response':1}");
        EngineLog.clear();
        Vk_IsGroupJoined("farm");
        // A later check reports the cached false at once, then reports true when the fresh request
        // completes.
        assertEquals("[nativeOnIsVkGroupJoined(farm, false)]", calls());
        idle();
        assertEquals("nativeOnIsVkGroupJoined(farm, true)", last());

        socialLogin(2);
        answer(activity, Activity.RESULT_CANCELED, null);
        // A cancelled VK login reports code 0, where a cancelled Facebook login reports code 2.
        assertEquals("nativeOnSocialLogin(0, )", last());
    }
}

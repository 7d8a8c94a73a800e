/*
 * Drives GooglePlayManager and GooglePlusSC through the static NativeCallsReciever calls the
 * engine makes and through activity results. The signed-in account, current player, unlocked
 * achievements and saved games are set and read through static calls on the Play libraries.
 * Helpers from SocialNetworksTest idle the looper, answer the activity's pending request and read
 * back the logged engine calls.
 */
package com.norroren;

import static com.norroren.SocialNetworksTest.answer;
import static com.norroren.SocialNetworksTest.calls;
import static com.norroren.SocialNetworksTest.idle;
import static com.norroren.SocialNetworksTest.last;
import static com.norroren.NativeCallsReciever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.norroren.socialconnect.GooglePlusSC;
import com.sylarix.farmscapes.HotelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import engine.EngineLog;

/** Google Play Games (GooglePlayManager) and Google+ (GooglePlusSC) as the engine and the activity drive them. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {
    private HotelActivity activity;

    @Before
    public void setUp() {
        TestState.reset();
        // Every test gets a freshly built activity, and the log is cleared so that start-up calls
        // are not counted.
        activity = Robolectric.buildActivity(HotelActivity.class).setup().get();
        EngineLog.clear();
    }

    /** The connection reaches the engine from an AsyncTask's worker thread. */
    private static void awaitCall(String call) throws InterruptedException {
        // The looper runs first to start the work, then waitFor waits until the worker thread has
        // logged the call; if the call never comes, the assertion message lists every call that
        // was logged.
        idle();
        TestState.waitFor(() -> EngineLog.calls().contains(call));
        assertTrue(calls(), EngineLog.calls().contains(call));
    }

    private static void signIn(String authCode, String playerId) {
        // Sets who the Play libraries report as signed in; the account's auth code and the
        // player's id are what the connected call carries.
        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount(authCode));
        Games.setCurrentPlayer(new Player(playerId));
    }

    /** The activity's own GooglePlusSC (the "googleplus" feature) starts once the game view comes up. */
    private GooglePlusSC startGooglePlus() {
        // GooglePlusSC starts only once the GameView is up, which needs the GL check to pass.
        GameStartTest.passGlCheck(activity, "GL_OES_compressed_ETC1_RGB8_texture");
        return activity.GetGooglePlusSC();
    }

    @Test
    public void playGamesConnectsUnlocksAndShowsAchievements() throws Exception {
        signIn("auth-1", "p-1");
        // With the player signed in beforehand, a silent login connects and hands the engine the
        // auth code and the player id.
        GooglePlay_Login(true);
        awaitCall("nativeOnGooglePlayConnected(auth-1, p-1)");
        GooglePlayManager games = activity.GetGooglePlayManager();
        games.unlockAchievement("first_harvest");
        assertTrue(Games.unlockedAchievements().contains("first_harvest"));
        games.showAchievements();
        idle();
        // Answering the achievements screen with result code 10001 signs the player out: the
        // engine gets a logout and no account is left.
        Intent screen = answer(activity, 10001, null);
        assertEquals(AchievementsClient.ACTION_VIEW_ACHIEVEMENTS, screen.getAction());
        assertEquals("nativeOnGooglePlayLogout()", last());
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }

    @Test
    public void playGamesFailuresInteractiveLoginAndLogout() throws Exception {
        // With nobody signed in, the silent login fails with the flag true. Asking for
        // achievements then opens the sign-in screen, and cancelling that fails with false.
        GooglePlay_Login(true);
        idle();
        assertEquals("[nativeOnGooglePlayFailedToConnect(true)]", calls());
        activity.GetGooglePlayManager().showAchievements();
        Intent screen = answer(activity, Activity.RESULT_CANCELED, null);
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, screen.getAction());
        assertEquals("nativeOnGooglePlayFailedToConnect(false)", last());

        // An interactive login whose sign-in screen returns OK connects as the account set just
        // before the answer.
        GooglePlay_Login(false);
        signIn("auth-2", "p-2");
        answer(activity, Activity.RESULT_OK, new Intent());
        awaitCall("nativeOnGooglePlayConnected(auth-2, p-2)");
        GooglePlay_Logout();
        idle();
        // After logout, an unlock is not recorded.
        activity.GetGooglePlayManager().unlockAchievement("late");
        assertFalse(Games.unlockedAchievements().contains("late"));
    }

    @Test
    public void googlePlusSignsInOnceTheGameViewIsUp() {
        signIn("a", "p");
        startGooglePlus();
        // Already signed in, starting Google+ tells the engine to show its buttons as connected.
        assertEquals("[nativeUpdateGoogleButtons(true)]", calls());
        assertTrue(GooglePlus_Connected());
        GooglePlus_UnlockAchievement("a1");
        assertTrue(Games.unlockedAchievements().contains("a1"));
        // The cloud save is stored under game_state as UTF-8 bytes once the looper runs.
        GooglePlus_SaveToCloud("{'coins':5}");
        idle();
        assertEquals("{'coins':5}", new String(Games.savedGames().get("game_state"), StandardCharsets.UTF_8));
        // Sharing starts an activity for result whose EXTRA_TEXT is the message.
        GooglePlus_Sharing("Look at my farm");
        assertEquals("Look at my farm", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TEXT));
        GooglePlus_ShowAchievement();
        idle();
        assertEquals(AchievementsClient.ACTION_VIEW_ACHIEVEMENTS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Signing out turns the buttons off; a sign-in answered OK after an account is set turns
        // them back on.
        GooglePlus_SingOut();
        assertEquals("nativeUpdateGoogleButtons(false)", last());
        assertFalse(GooglePlus_Connected());
        GooglePlus_SingIn();
        signIn("a", "p");
        answer(activity, Activity.RESULT_OK, new Intent());
        assertEquals("nativeUpdateGoogleButtons(true)", last());
    }

    @Test
    public void googlePlusFailuresReconnectAndNoPlayServices() {
        GooglePlusSC plus = startGooglePlus();
        // With nobody signed in the buttons start off, and a cancelled sign-in keeps them off.
        assertEquals("[nativeUpdateGoogleButtons(false)]", calls());
        GooglePlus_SingIn();
        answer(activity, Activity.RESULT_CANCELED, null);
        assertEquals("nativeUpdateGoogleButtons(false)", last());
        GooglePlus_SingIn();
        signIn("a", "p");
        answer(activity, Activity.RESULT_OK, new Intent());
        GooglePlus_ShowAchievement();
        idle();
        // As with Play Games, result code 10001 on the achievements screen disconnects Google+.
        answer(activity, 10001, null);
        assertEquals("nativeUpdateGoogleButtons(false)", last());
        assertFalse(GooglePlus_Connected());

        // With availability code 9 and setGameStart(true), neither the sign-in nor the sharing
        // starts any activity.
        GoogleApiAvailability.setAvailability(9);
        plus.setGameStart(true);
        GooglePlus_SingIn();
        GooglePlus_Sharing("x");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}

package com.norroren;

import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.helpshift.Core;
import com.helpshift.support.Support;
import com.microsoft.appcenter.AppCenter;
import com.norroren.Marketing.MarketingManager;
import com.norroren.socialconnect.SocialConnectMng;
import com.pelrovia.zge.AudioSystem;
import com.swrve.sdk.SwrveSDK;
import com.unity3d.services.monetization.UnityMonetization;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.VKApi;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Queue;
import java.util.function.BooleanSupplier;

import engine.EngineLog;
import offerwall.OfferWall;

/**
 * Robolectric keeps static state for the whole test JVM: this puts the singletons of the program
 * and the stand-ins back to a fresh start, then starts the application's joining again.
 */
public final class TestState {
    private TestState() {
    }

    public static void reset() {
        stopAudioThreads();
        NativeCallsReciever.sm_instance = null;
        NativeCallsReciever.sm_activity = null;
        ReflectionHelpers.setStaticField(SocialConnectMng.class, "mInstance", null);
        ReflectionHelpers.setStaticField(MarketingManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(HelpshiftManager.class, "sm_instance", null);
        ReflectionHelpers.setStaticField(ResValuesManager.class, "mUrls", null);
        ReflectionHelpers.setStaticField(SupportedFeaturesHelper.class, "mSupportedFeatures", null);
        GameView.mPlayingMovie = false;

        // Stand-ins' token trackers answer through the main looper: let them answer before the log is cleared.
        VKAccessToken.setCurrent(null);
        AccessToken.setCurrentAccessToken(null);
        shadowOf(Looper.getMainLooper()).idle();
        EngineLog.clear();
        PushManager.setPushToken(null);
        OfferWall.lastShown = null;
        BillingClient.reset();
        SwrveSDK.reset();
        FirebaseAnalytics.reset();
        FirebaseMessaging.reset();
        AppsFlyerLib.reset();
        AppCenter.userId = null;
        Core.reset();
        Support.reset();
        UnityMonetization.reset();
        GoogleApiAvailability.setAvailability(0);
        GoogleSignIn.setSignedInAccount(null);
        Games.setCurrentPlayer(null);
        Games.unlockedAchievements().clear();
        Games.savedGames().clear();
        AdvertisingIdClient.setAdvertisingId(null, false);
        Profile.setCurrentProfile(null);
        GraphRequest.answers.clear();
        AppEventsLogger.sent.clear();
        VKApi.answers.clear();

        ((GameApp) RuntimeEnvironment.getApplication()).onCreate();
    }

    /** Waits up to 5 s for work on another thread (a sound worker, an AsyncTask, a receiver's request). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(10);
    }

    /**
     * Audio threads of earlier activities share the static queue: two workers taking from it can
     * block each other for good, so stop them, as destroying their activities would, and drop what they left.
     */
    public static void stopAudioThreads() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof AudioSystem) {
                ((AudioSystem) t).shutdown();
                try {
                    t.join(1000);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        ((Queue<?>) ReflectionHelpers.getStaticField(AudioSystem.class, "mEvents")).clear();
        ((List<?>) ReflectionHelpers.getStaticField(AudioSystem.class, "mAudioEvents")).clear();
    }

    /** Sets the supported features as the "supported_features" resource would list them. */
    public static void features(String... names) {
        ReflectionHelpers.setStaticField(SupportedFeaturesHelper.class, "mSupportedFeatures", names);
    }
}

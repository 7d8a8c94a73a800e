/*
 * Hosts the game on Android. onCreate prepares the pack files, audio, social and store services,
 * then shows a plain GLSurfaceView whose GraphicChooserRenderer reports the GL extension string.
 * launchGraphics then replaces that view and the splash with a GameView on the UI thread.
 * Lifecycle callbacks are passed on to the managers, with null checks for the ones created only in
 * some cases (GameView, GooglePlusSC, PurchaseApi). The other public methods answer requests for
 * toasts, dialogs, files and device facts, and those that touch views post their work to the UI
 * thread because they may be called from another thread.
 */
package com.norroren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bosphere.filelogger.FL;
import com.norroren.PurchaseApi.PurchaseApi;
import com.norroren.PurchaseApi.PurchaseApiCreator;
import com.norroren.RateUs.RateUsHelper;
import com.norroren.socialconnect.GooglePlusSC;
import com.norroren.socialconnect.SocialConnectMng;
import com.pelrovia.zge.AssetsFileDescriptorData;
import com.pelrovia.zge.AudioFocusHelper;
import com.pelrovia.zge.AudioSystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import offerwall.OfferWall;

/**
 * The game's activity: a GL check picks the texture compression, then the GameView runs the
 * engine. It creates and joins the parts the engine calls through NativeCallsReciever, and hands
 * the lifecycle on to them.
 */
public class Test extends FragmentActivity implements GraphicChooserRenderer.GraphicChooserRendererCB {
    private static final String LOG_TAG = "Test";

    PackFilesManager mPackFilesManager;
    AudioSystem mAudioSystem;
    AudioFocusHelper mAudioFocusHelper;
    GooglePlayManager mGooglePlayManager;
    GooglePlusSC mGooglePlusSC;
    PurchaseApi mPurchaseApi;
    PushManager mPushManager;
    GameView mGameView;
    private FrameLayout mContentView;
    private FrameLayout mSplash;
    private GLSurfaceView mChooserView;
    private CustomToast mToast;

    /**
     * With autorotate supported, the sensor may turn the screen to either landscape side;
     * otherwise the activity stays in the one fixed landscape orientation.
     */
    public static void setupOrientationForActivity(Activity activity) {
        activity.setRequestedOrientation(SupportedFeaturesHelper.isAutorotateSupported()
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** The application's meta-data from the manifest, or null when it can't be read. */
    public static Bundle GetAppMetadata(Context context) {
        // metaData can itself be null when the manifest declares no meta-data, so a null result
        // must be handled even when no exception was caught.
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            FL.e(LOG_TAG, e);
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeCallsReciever.Instance(this);
        SupportedFeaturesHelper.Init(this);
        DeviceInfo.instance().Initialize(this);

        mPackFilesManager = new PackFilesManager();
        mPackFilesManager.Init(this);
        // The data directory is prepared here, before the audio system is given this manager and
        // before launchGraphics passes it the GL extensions.
        mPackFilesManager.PrepareDataDirectory();

        mContentView = new FrameLayout(this);
        // The chooser view only probes GL: its renderer calls launchGraphics with the extension
        // string, after which the view is removed. Children are stacked bottom to top as chooser,
        // splash, pop-up container.
        mChooserView = new GLSurfaceView(this);
        mChooserView.setRenderer(new GraphicChooserRenderer(this));
        mContentView.addView(mChooserView);
        mSplash = new FrameLayout(this);
        setupSplashScreen(mSplash, mContentView);
        mContentView.addView(mSplash);
        FrameLayout popUps = new FrameLayout(this);
        // The pop-up container gets a fixed id so other code can find it, and it is added last so
        // it draws above the views below it.
        popUps.setId(R.id.container_pop_up);
        mContentView.addView(popUps);
        setContentView(mContentView);

        mAudioSystem = new AudioSystem(this);
        mAudioSystem.init();
        mAudioSystem.SetPackFilesManager(mPackFilesManager);
        mAudioFocusHelper = new AudioFocusHelper(this);

        SocialConnectMng.instance().SetActivity(this);
        SocialConnectMng.instance().onCreate(savedInstanceState);

        mGooglePlayManager = new GooglePlayManager(this);
        mGooglePlayManager.onCreate(savedInstanceState);
        // GooglePlusSC is created only when supported, so every later use of mGooglePlusSC checks
        // it for null.
        if (SupportedFeaturesHelper.isGooglePlusSupported()) {
            mGooglePlusSC = new GooglePlusSC(this);
            mGooglePlusSC.onCreate(savedInstanceState);
        }

        // mPurchaseApi likewise stays null when purchases are disabled, and onActivityResult
        // checks it before forwarding.
        if (!SupportedFeaturesHelper.isDisablePurchases()) {
            FL.i(LOG_TAG, "billing: " + getBillingTypeString());
            mPurchaseApi = PurchaseApiCreator.Create(this);
        }

        HelpshiftManager.instance().Initialize(this);
    }

    /** Adds the splash views to splash; the default shows none. */
    protected void setupSplashScreen(ViewGroup splash, ViewGroup contentView) {
    }

    /**
     * Used only for the billing log line in onCreate; the default logs an empty name.
     */
    protected String getBillingTypeString() {
        return "";
    }

    /** Called by the GL check on the GL thread with the GL extension string. */
    @Override
    public void launchGraphics(String extensions) {
        // Runs on the GL thread. The extension string is stored before the view switch is posted,
        // so the pack manager has it before GameView exists.
        mPackFilesManager.setUpGLExtensionsString(extensions);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Views must be created and attached on the UI thread, hence the runOnUiThread
                // post.
                mGameView = new GameView(Test.this);
                SocialConnectMng.instance().SetNativeCaller(mGameView);
                mContentView.removeView(mChooserView);
                mContentView.removeView(mSplash);
                // Index 0 puts the GameView at the bottom, under the pop-up container, which stays
                // the top child once the chooser and splash are gone.
                mContentView.addView(mGameView, 0);
                // Focus lets key events reach GameView's onKeyDown and onKeyUp, which queue them
                // for the engine.
                mGameView.requestFocus();
                if (mGooglePlusSC != null) mGooglePlusSC.setGameStart(true);
            }
        });
    }

    /**
     * mPushManager stays null until this is called, and no other method here uses it.
     */
    public void initPushManager(Activity activity) {
        mPushManager = new PushManager(activity);
    }

    public GooglePlusSC GetGooglePlusSC() {
        return mGooglePlusSC;
    }

    public GooglePlayManager GetGooglePlayManager() {
        return mGooglePlayManager;
    }

    @Override
    protected void onStart() {
        super.onStart();
        SocialConnectMng.instance().onStart();
        mGooglePlayManager.onStart();
        if (mGooglePlusSC != null) mGooglePlusSC.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mGameView is null until launchGraphics has run, so a pause or resume before then reaches
        // only the other services.
        if (mGameView != null) mGameView.onResume();
        SocialConnectMng.instance().onResume();
        mGooglePlayManager.onResume();
    }

    @Override
    protected void onPause() {
        // The GameView pauses first, then audio focus is given up while in the background; it is
        // requested again when the window next gains focus.
        if (mGameView != null) mGameView.onPause();
        mAudioFocusHelper.abandonFocus();
        SocialConnectMng.instance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        SocialConnectMng.instance().onStop();
        mGooglePlayManager.onStop();
        if (mGooglePlusSC != null) mGooglePlusSC.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        SocialConnectMng.instance().onDestroy();
        mAudioSystem.shutdown();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus is requested only when the window gains focus. Losing focus without a pause keeps
        // it.
        if (hasFocus) mAudioFocusHelper.requestFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to every handler, and each handler must ignore request codes that are
        // not its own. For example, GooglePlusHelper acts only on 9101 and 9102.
        SocialConnectMng.instance().onActivityResult(requestCode, resultCode, data);
        mGooglePlayManager.onActivityResult(requestCode, resultCode, data);
        if (mGooglePlusSC != null) mGooglePlusSC.onActivityResult(requestCode, resultCode, data);
        if (mPurchaseApi != null) mPurchaseApi.OnActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SocialConnectMng.instance().onSaveInstanceState(outState);
        mGooglePlayManager.onSaveInstanceState(outState);
    }

    public boolean isWifiConnected() {
        // Returns false when the device reports no Wi-Fi network at all, as well as when one
        // exists but is not connected.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    /** The pack URLs that the engine's downloader still has to fetch. */
    public String[] downloadManagerProperties() {
        // Keeps the order of ResValuesManager's URL list and drops the files isNeedFile says are
        // present; the result is an empty array when nothing is missing.
        List<String> missing = new ArrayList<String>();
        for (String url : ResValuesManager.getUrls(this, mPackFilesManager)) {
            if (mPackFilesManager.isNeedFile(url)) missing.add(url);
        }
        return missing.toArray(new String[0]);
    }

    public void SetWallPaper(String path) {
        try {
            // decodeFile returns null instead of throwing for an unreadable or non-image file, so
            // the IOException catch only covers setBitmap.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                FL.e(LOG_TAG, "SetWallPaper: can't decode " + path);
                return;
            }
            WallpaperManager.getInstance(this).setBitmap(bitmap);
        } catch (IOException e) {
            FL.e(LOG_TAG, e);
        }
    }

    /** Copies the file into the public music folder. */
    public void SaveMusic(String path) {
        File source = new File(path);
        // If the folder can't be made, the mkdirs result is not checked; opening the output then
        // fails and is logged. The copy keeps the source's file name and overwrites any file of
        // that name.
        File musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        musicDir.mkdirs();
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(new File(musicDir, source.getName()))) {
            // Copies in 8 KB chunks until read returns -1 at end of file. Try-with-resources
            // closes both streams, even after an error.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
        } catch (IOException e) {
            FL.e(LOG_TAG, e);
        }
    }

    public String getUDID() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void showBrowser(String link) {
        try {
            // When no installed app handles the URI, the error is only logged and nothing opens.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            FL.e(LOG_TAG, e);
        }
    }

    /** Shows text for duration seconds, pos pixels above the bottom. */
    public void toastNotification(final String text, final float duration, final int pos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one toast shows at a time: the previous one is hidden before the new one is
                // built and shown.
                if (mToast != null) mToast.hide();
                mToast = CustomToast.makeToast(Test.this, text, duration);
                mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, pos);
                mToast.show();
            }
        });
    }

    public void ToastHide() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) mToast.hide();
            }
        });
    }

    public String countryIsoCode() {
        // Gives the locale's country code, which is empty when the locale names no country.
        return getResources().getConfiguration().locale.getCountry();
    }

    public String actualLanguage() {
        return mPackFilesManager.getActualLanguage();
    }

    /** PNG bytes of the same picture; empty when the input is empty or can't be decoded. */
    public byte[] convertJPGtoPNG(byte[] jpeg) {
        Bitmap bitmap = (jpeg == null || jpeg.length == 0) ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) return new byte[0];
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored by compress.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    public void ShowOfferWall(String userId, String appId, String signature, int boxColor) {
        OfferWall.show(this, userId, appId, signature, boxColor);
    }

    public AssetsFileDescriptorData getAssetsFileDescriptorData(String filename) {
        return mPackFilesManager.getAssetsFileDescriptorData(filename);
    }

    /** linkName is the text before the link; linkText opens linkURL. The engine learns the choice. */
    public void showEULA(final String title, final String textAccept, final String textDecline, final String linkName,
                         final String linkText, final String linkURL, final String resultURL) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The span covers only linkText. For example, linkName "Read the" (8 chars) and
                // linkText "EULA" give "Read the EULA", with the span from index 9 to 13.
                SpannableString message = new SpannableString(linkName + " " + linkText);
                message.setSpan(new URLSpan(linkURL), linkName.length() + 1, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // setCancelable(false) means back or an outside touch can't close the dialog, so
                // it ends only through a button and each button reports its choice to the engine.
                AlertDialog dialog = new AlertDialog.Builder(Test.this)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(textAccept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                GameView.nativeOnEulaResult(resultURL, true);
                            }
                        })
                        .setNegativeButton(textDecline, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                GameView.nativeOnEulaResult(resultURL, false);
                            }
                        })
                        .show();
                ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }

    public void tryToShowRateWindow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread because the rate-us flow shows UI and this method may be
                // called from another thread.
                RateUsHelper.LaunchRateUsFlow(Test.this);
            }
        });
    }
}

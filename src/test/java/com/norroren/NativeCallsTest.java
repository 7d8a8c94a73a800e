/*
 * Exercises the static entry points the engine calls on NativeCallsReciever, with HotelActivity
 * started before each test. Robolectric shadows supply the state each call reads: build fields,
 * screen qualifiers, locale, telephony, connectivity, installed packages, toasts, dialogs,
 * wallpaper, storage and logs. Several answers are joined into one string so their order and
 * format are checked together. Calls back into the engine are checked through EngineLog after the
 * main looper has run.
 */
package com.norroren;

import static com.norroren.NativeCallsReciever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.app.usage.StorageStatsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.*;
import android.os.*;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.google.android.play.core.review.ReviewManager;
import com.microsoft.appcenter.AppCenter;
import com.sylarix.farmscapes.HotelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.regex.PatternSyntaxException;

import engine.EngineLog;
import offerwall.OfferWall;

/** The engine's calls into NativeCallsReciever, with the game's activity up. */
@RunWith(RobolectricTestRunner.class)
public class NativeCallsTest {
    /**
     * The static calls take no activity argument. Tests use this field only to reach system
     * services, started intents and the pack manager.
     */
    HotelActivity activity;

    @Before
    public void setUp() {
        TestState.reset();
        activity = Robolectric.buildActivity(HotelActivity.class).setup().get();
    }

    /**
     * Moves the main looper's clock forward by the given seconds and runs what falls due; 0 runs
     * only tasks that are already due.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void deviceAndOs() throws Exception {
        // The four build fields come back unchanged, in the order device, model, manufacturer,
        // release.
        ShadowBuild.setDevice("dev1");
        ShadowBuild.setModel("M-7");
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setVersionRelease("15");
        assertEquals("dev1 M-7 Maker 15", getDeviceName() + " " + getDeviceHardwareVersion() + " " + getManufacture() + " " + getOperatingSystemVersion());
        // The xlarge screen qualifier counts as a tablet and normal does not; setQualifiers
        // changes the configuration mid-test.
        assertTrue(isDeviceTablet());
        RuntimeEnvironment.setQualifiers("normal");
        assertFalse(isDeviceTablet());
        // Uptime is in milliseconds and follows the looper clock, so idling 5 seconds adds exactly
        // 5000.
        int up = actualUpTime();
        idle(5);
        assertEquals(up + 5000, actualUpTime());
        // The priority that is set is the one read back.
        assertTrue(setCurrentThreadPriority(10) && getCurrentThreadPriority() == 10);

        // With no storage stats set the total is 0. After the primary volume is given 64000 total
        // and 20000 free bytes, used is total minus free: 44000.
        assertEquals(0, DeviceInfo.getStorageTotalMemory());
        shadowOf(activity.getSystemService(StorageStatsManager.class)).setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT, 20_000, 64_000);
        shadowOf(activity.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                activity.getExternalFilesDir(null), "internal", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        assertEquals("64000 20000 44000", DeviceInfo.getStorageTotalMemory() + " " + DeviceInfo.getStorageFreeMemory() + " " + DeviceInfo.getStorageUsedMemory());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void localeAndRegion() {
        // For de-rDE the system locale is the bare language, the region locale joins language and
        // country with an underscore, and the country code is upper-case.
        assertEquals("de de_DE DE de", getSystemLocale() + " " + getSystemRegionLocale() + " " + countryIsoCode() + " " + actualLanguage());
        assertTrue(Arrays.asList(getAllRegions()).contains("JP"));
        // The region is named in the language of the given tag, so de-AT gives the German name of
        // DE.
        assertEquals("Deutschland", getRegionName("DE", "de-AT"));
        TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimCountryIso("fr");
        shadowOf(tm).setNetworkCountryIso("it");
        // Region by SIM uses the SIM country, then the network country when the SIM country is
        // empty. On a CDMA phone the network country "it" is ignored and the locale's DE is used.
        // Results are upper-case.
        assertEquals("FR", getDeviceRegionBySim());
        shadowOf(tm).setSimCountryIso("");
        assertEquals("IT", getDeviceRegionBySim());
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertEquals("DE", getDeviceRegionBySim());
    }

    @Test
    public void regionRules() {
        // The builder starts as "old" to show that each check replaces its contents: after "DEU"
        // and an appended '+', the "JP" check leaves just "JP".
        StringBuilder out = new StringBuilder("old");
        assertTrue(isValidIsoCountry("DEU", out) && isValidIsoCountry("JP", out.append('+')));
        assertEquals("JP", out.toString());
        // Lower-case "de" and "XQ" are both refused, leaving the builder empty.
        assertFalse(isValidIsoCountry("de", out) || isValidIsoCountry("XQ", out));
        assertEquals("", out.toString());
        assertEquals("", getRegionName("XQ", "en-US"));
        // The default time zone is process-wide, so it is restored in finally. GMT+03:00 reads
        // back as +0300: a sign and four digits with no colon.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
            assertEquals("+0300", getSystemTimeOffset());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Builds a NetworkInfo of the given type whose detailed and plain states are both CONNECTED or
     * both DISCONNECTED.
     */
    static NetworkInfo net(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** Sets the active network and its transports; gives "connection-type network-mask" as the engine reads them. */
    static String active(ConnectivityManager cm, NetworkInfo info, int... transports) {
        shadowOf(cm).setActiveNetworkInfo(info);
        // Capabilities are attached only to a real network; with null there is no active network
        // at all.
        if (info != null) {
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            for (int t : transports) shadowOf(caps).addTransportType(t);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        }
        return getInternetConnectionType() + " " + getConnectedNetworks();
    }

    @Test
    public void network() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = net(ConnectivityManager.TYPE_WIFI, true);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Wi-Fi is connection type 1. The mask 17 equals 1 + 16, matching one bit per transport,
        // as the single-transport masks 2, 4 and 8 below suggest.
        assertEquals("1 17", active(cm, wifi, NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_VPN));
        assertTrue(isWifiConnected());
    }

    @Test
    public void connectionTypeAndMaskRules() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // A registered but disconnected Wi-Fi network does not count as Wi-Fi connected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net(ConnectivityManager.TYPE_WIFI, false));
        assertFalse(isWifiConnected());
        // Mobile is type 2, while ethernet and Bluetooth are type 1 like Wi-Fi. A disconnected or
        // missing active network gives type 0 and mask 0.
        assertEquals("2 2", active(cm, net(ConnectivityManager.TYPE_MOBILE, true), NetworkCapabilities.TRANSPORT_CELLULAR));
        assertEquals("1 4", active(cm, net(ConnectivityManager.TYPE_ETHERNET, true), NetworkCapabilities.TRANSPORT_ETHERNET));
        assertEquals("1 8", active(cm, net(ConnectivityManager.TYPE_BLUETOOTH, true), NetworkCapabilities.TRANSPORT_BLUETOOTH));
        assertEquals("0 0", active(cm, net(ConnectivityManager.TYPE_BLUETOOTH, false)));
        assertEquals("0 0", active(cm, null));
    }

    /**
     * Installs two packages with one activity each, written as "package/.Class". Dropping the
     * slash turns the activity name into a full class name such as org.alpha.cards.Main.
     */
    static void addPackages(PackageManager pm) {
        for (String name : new String[] {"org.alpha.cards/.Main", "net.beta/.CardsActivity"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name.split("/")[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
            ActivityInfo a = new ActivityInfo();
            a.name = name.replace("/", "");
            a.packageName = info.packageName;
            a.applicationInfo = info.applicationInfo;
            info.activities = new ActivityInfo[] {a};
            shadowOf(pm).installPackage(info);
        }
    }

    @Test
    public void installSourceAndPackages() {
        PackageManager pm = activity.getPackageManager();
        // An app installed by com.android.vending counts as a store install.
        pm.setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        assertTrue(isStoreInstall());
        addPackages(pm);
        // Patterns are regular expressions matched ignoring case, so "ALPHA" finds
        // org.alpha.cards. With these flags a package matched by its name is given alone.
        assertEquals("org.alpha.cards", findMatchedPackages("ALPHA", false, true));
        // Here the match is on the activity's full class name, and the answer pairs package and
        // activity with a colon.
        assertEquals("net.beta:net.beta.CardsActivity", findMatchedPackages("beta\\.cards", false, true));
    }

    @Test
    public void installSourceAndPackageRules() {
        PackageManager pm = activity.getPackageManager();
        assertFalse(isStoreInstall());
        // Of these installers only com.dti.store counts: the vending name with a suffix and
        // org.dti do not.
        for (String name : new String[] {"com.dti.store", "com.android.vending.x", "org.dti"}) {
            pm.setInstallerPackageName(activity.getPackageName(), name);
            assertEquals(name, name.startsWith("com.dti"), isStoreInstall());
        }
        addPackages(pm);
        // In this format each matching package follows a newline and each matching activity
        // follows a newline and a tab. Here that gives one package, then activities from both
        // packages, since "cards" also matches CardsActivity.
        assertEquals("\norg.alpha.cards\n\torg.alpha.cards.Main\n\tnet.beta.CardsActivity", findMatchedPackages("cards", false, false));
        assertEquals("", findMatchedPackages("nomatch", true, true));
        // An invalid pattern is not caught; its PatternSyntaxException reaches the caller.
        assertThrows(PatternSyntaxException.class, () -> findMatchedPackages("(", false, false));
    }

    @Test
    public void toastShowsForItsDurationAndHides() {
        // Takes a duration in seconds and a vertical offset; idle(0) runs the posted show.
        ToastShow("Saved", 6f, 40);
        idle(0);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(40, ShadowToast.getLatestToast().getYOffset());
        // A 6-second toast is covered by showing toasts again: 5 seconds in, 3 have been shown.
        idle(5);
        assertEquals(3, ShadowToast.shownToastCount());
        ToastShow("Again", 10f, 0);
        idle(0);
        // ToastHide cancels the toast. Ten idle seconds later only 2 more toasts have been shown
        // for "Again", far fewer than the repeats its full 10 seconds would take at the earlier
        // rate.
        ToastHide();
        idle(10);
        assertEquals(5, ShadowToast.shownToastCount());
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }

    @Test
    public void browserEulaRateWindowAndOfferWall() {
        // Opening a URL starts a VIEW intent that carries it.
        showBrowser("https://localhost/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://localhost/news", view.getAction() + " " + view.getDataString());

        // The dialog message joins the text and the link word with a space, and the link word
        // carries a URLSpan to the EULA address. The last argument is handed back to the engine
        // with the choice.
        showEULADialog("Terms", "Accept", "Decline", "Read the", "licence", "https://localhost/eula", "res://eula");
        idle(0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Terms Accept Decline", shadowOf(dialog).getTitle() + " " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                + " " + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Read the licence", message.getText().toString());
        ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class)[0].onClick(message);
        assertEquals("https://localhost/eula", shadowOf(activity).getNextStartedActivity().getDataString());
        // Accepting reports true through nativeOnEulaResult once the looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(EngineLog.calls().contains("nativeOnEulaResult(res://eula, true)"));

        // The count is compared with its value before the call, so flows launched earlier do not
        // matter; one rate request launches one flow.
        int flows = ReviewManager.launchedFlows();
        tryToShowRateWindow();
        idle(0);
        assertEquals(flows + 1, ReviewManager.launchedFlows());

        // All four arguments reach the offer wall unchanged and in order.
        ShowOfferWall("user1", "app2", "sig", 0xff00ff00);
        assertEquals(Arrays.asList("user1", "app2", "sig", 0xff00ff00), Arrays.asList(OfferWall.lastShown));
    }

    /**
     * Encodes a blank ARGB bitmap of w by h pixels in the given format at quality 90.
     */
    static byte[] image(int w, int h, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return out.toByteArray();
    }

    @Test
    public void filesForThePlayer() throws Exception {
        File picture = new File(activity.getCacheDir(), "pic.png");
        Files.write(picture.toPath(), image(4, 3, Bitmap.CompressFormat.PNG));
        // The wallpaper comes from the decoded file, so the 4-pixel width is checked.
        SetWallPaper(picture.getPath());
        assertEquals(4, shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes to null, as on a device
        // The missing file now decodes to null, and the wallpaper keeps its width of 4: a failed
        // decode leaves the current wallpaper in place.
        SetWallPaper(new File(activity.getCacheDir(), "missing.png").getPath());
        assertEquals(4, shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());

        File song = new File(activity.getCacheDir(), "song.ogg");
        Files.write(song.toPath(), new byte[] {1, 2, 3});
        // The file is copied under its own name into the public Music folder with its bytes
        // unchanged.
        SaveMusic(song.getPath());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "song.ogg");
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(saved.toPath()));

        byte[] png = convertJpegToPng(image(5, 7, Bitmap.CompressFormat.JPEG));
        // Bytes 1 to 3 of a PNG read "PNG". The decoded result keeps all 35 pixels of the 5×7
        // JPEG, and empty input gives an empty array rather than an exception.
        assertEquals("PNG", new String(png, 1, 3));
        Bitmap back = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(5 * 7, back.getWidth() * back.getHeight());
        assertEquals(0, convertJpegToPng(new byte[0]).length);
    }

    @Test
    public void idsAndSettings() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // The UDID is the ANDROID_ID setting, and each session id call gives a new value.
        assertEquals("a1b2c3", GetUDID());
        assertNotEquals(getSessionId(), getSessionId());
        assertEquals("https://localhost/client", getClientStatisticUrl());
        // 1.99 in USD formats as $1.99.
        assertEquals("$1.99", GetPurchasePriceFromFloat(1.99f, "USD"));
        setMSAppCenterUserId("player-9");
        assertEquals("player-9", AppCenter.userId);

        // The GL check with the ETC1 extension is passed before the URLs are read; the data URL
        // contains the manager's data resolution and texture name.
        GameStartTest.passGlCheck(activity, "GL_OES_compressed_ETC1_RGB8_texture");
        PackFilesManager files = ((com.norroren.Test) activity).mPackFilesManager;
        // Lists the URLs of packs still missing, the data pack first. Once data.afgpack exists at
        // its destination it drops out and the rest keep their order.
        List<String> missing = new ArrayList<>(Arrays.asList(downloadManagerProperties()));
        String data = missing.remove(0);
        assertEquals("https://localhost/packs/" + files.getDataResolution() + "/" + files.getTexturesName() + "/data.afgpack", data);
        assertTrue(missing.contains("https://localhost/packs/dataAudio.afgpack"));
        File pack = new File(files.getDestinationFileName("data.afgpack"));
        Files.write(pack.toPath(), new byte[] {9, 9, 9, 9});
        assertEquals(missing, Arrays.asList(downloadManagerProperties()));
        // The 4 written bytes come back as the descriptor's length.
        assertEquals(4, getAssetsFileDescriptorData(pack.getName()).Length);

        Bundle bundle = new Bundle();
        // InvokeMe passes its id and the bundle to the engine's Invoke.
        new JNICallback(77).InvokeMe(bundle);
        assertTrue(EngineLog.calls().contains("Invoke(77, " + bundle + ")"));
    }

    @Test
    public void logLevelsAndPriceRules() {
        ShadowLog.clear();
        // Each priority 0 to 4 maps to Android log types (VERBOSE 2 to ERROR 6). Priority 0 logs
        // once as verbose; 1 logs three times as debug, info and warn; 2 as info and warn; 3 as
        // warn; 4 as error.
        for (int priority = 0; priority <= 4; priority++) addTextToLog("m" + priority, "Game", priority);
        StringBuilder levels = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Game")) levels.append(item.msg).append(':').append(item.type).append(' ');
        assertEquals("m0:2 m1:3 m1:4 m1:5 m2:4 m2:5 m3:5 m4:6 ", levels.toString());
        // An empty currency code gives an empty price, while "$" is not a currency code and throws
        // IllegalArgumentException.
        assertEquals("", GetPurchasePriceFromFloat(1f, ""));
        assertThrows(IllegalArgumentException.class, () -> GetPurchasePriceFromFloat(1f, "$"));
    }
}

/*
 * Tests how PackFilesManager and its helpers find and prepare game data. This covers engine file
 * lookups across loose files, updatable resources, expansion obb zips and APK assets, plus the
 * versioned data folders and which packs must be downloaded. It also covers resource settings,
 * properties files and reading one resource out of an AFGP pack. manager() builds a manager as the
 * activity does, Init then PrepareDataDirectory, so features set through TestState beforehand take
 * effect. Helpers write text files, build zips of stored entries and read a descriptor's bytes the
 * way the engine does.
 */
package com.norroren;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.Environment;

import com.norroren.obb.XAPKFileColl;
import com.norroren.pack.ResFileReader;
import com.norroren.properties.PropertiesLoader;
import com.pelrovia.zge.AssetsFileDescriptorData;
import com.sylarix.farmscapes.HotelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.*;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.Random;
import java.util.zip.*;

import engine.EngineLog;

/** Game data: the engine's file lookups, data folders, download decision, settings, properties and packs. */
@RunWith(RobolectricTestRunner.class)
public class PackFilesTest {
    /**
     * Main expansion file name for version 8877 of this package; the patch file has the same form
     * starting with "patch".
     */
    static final String MAIN = "main.8877.com.sylarix.farmscapes.obb";
    Context app;

    @Before
    public void setUp() {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sd"); // shared storage, which gives the app its obb folder
    }

    /**
     * The started HotelActivity is used as a com.norroren.Test so tests can reach its
     * mPackFilesManager.
     */
    static com.norroren.Test start() {
        return Robolectric.buildActivity(HotelActivity.class).setup().get();
    }

    /** Made as Test.onCreate makes it, with the features set now. */
    static PackFilesManager manager(Context context) {
        PackFilesManager pfm = new PackFilesManager();
        // Init must come before PrepareDataDirectory, the order the activity uses.
        pfm.Init(context);
        pfm.PrepareDataDirectory();
        return pfm;
    }

    static File write(File file, String text) throws IOException {
        // Creates missing parent folders first, so paths inside fresh data folders can be written.
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), text.getBytes()).toFile();
    }

    /** A zip of stored entries: name, text, name, text, ... */
    static File zip(File file, String... entries) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Arguments must come in name/text pairs; an odd count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < entries.length; i += 2) {
                byte[] bytes = entries[i + 1].getBytes();
                ZipEntry e = new ZipEntry(entries[i]);
                CRC32 crc = new CRC32();
                crc.update(bytes);
                // A stored entry needs its size and CRC before putNextEntry, so both are computed
                // first. Storing also leaves the bytes uncompressed, as the raw reads at an offset
                // require.
                e.setMethod(ZipEntry.STORED);
                e.setSize(bytes.length);
                e.setCrc(crc.getValue());
                out.putNextEntry(e);
                out.write(bytes);
            }
        }
        return file;
    }

    /** Length bytes from Offset, as the engine reads the answer. */
    static String read(AssetsFileDescriptorData d) throws IOException {
        // Length is cast to int, so this handles only entries under 2 GB. The positional channel
        // read leaves the descriptor's own position alone.
        ByteBuffer b = ByteBuffer.allocate((int) d.Length);
        new FileInputStream(d.FD).getChannel().read(b, d.Offset);
        return new String(b.array());
    }

    static String engineReads(String name) throws IOException {
        // Goes through the engine's static entry point, so the lookup uses the manager that the
        // running activity holds.
        return read(NativeCallsReciever.getAssetsFileDescriptorData(name));
    }

    @Test
    public void engineOpensAGameFileFromTheFirstSourceThatHasIt() throws Exception {
        com.norroren.Test a = start();
        // The features are set after start(), so the activity's manager is replaced below by one
        // built with them.
        TestState.features("updatable_resources", "apk_expansion_packs");
        // A zip standing in as an APK: its assets/ entries become files for the AssetManager
        // below.
        File apk = zip(new File(app.getFilesDir(), "app.apk"), "assets/Files/data.afgpack", "apk-data", "assets/Files/e.bin", "apk-e");
        final AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // Assigned into the activity so that the static lookups use this manager and the custom
        // assets.
        PackFilesManager pfm = a.mPackFilesManager = manager(new ContextWrapper(a) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        write(new File(pfm.getDestinationFileName("a.bin")), "loose-a");
        write(new File(pfm.getDestinationFilePathForUpdatableResources("a.bin")), "upd-a");
        write(new File(pfm.getDestinationFilePathForUpdatableResources("b.bin")), "upd-b");
        zip(new File(app.getObbDir(), MAIN), "b.bin", "main-b", "c.bin", "main-c", "d.bin", "main-d", "e.bin", "main-e");
        zip(new File(app.getObbDir(), "patch.8877.com.sylarix.farmscapes.obb"), "d.bin", "patch-d");

        // The answers show the lookup order. A loose file beats updatable resources (a), which
        // beat the main obb (b); the patch obb beats the main obb (d), which beats APK assets (e).
        // Assets come last (data.afgpack), and a name found nowhere gives null.
        assertEquals("loose-a", engineReads("a.bin"));
        assertEquals("upd-b", engineReads("b.bin"));
        assertEquals("main-c", engineReads("c.bin"));
        assertEquals("patch-d", engineReads("d.bin"));
        assertEquals("main-e", engineReads("e.bin"));
        assertEquals("apk-data", engineReads("data.afgpack"));
        assertNull(NativeCallsReciever.getAssetsFileDescriptorData("none.bin"));
        // Descriptors are cached by name. A second cached lookup returns the same object, while
        // getAssetFileDescriptorForClose opens a new one, which then becomes the cached one.
        AssetFileDescriptor cached = pfm.getAssetFileDescriptorByName("c.bin", true);
        assertSame(cached, pfm.getAssetFileDescriptorByName("c.bin", true));
        AssetFileDescriptor fresh = pfm.getAssetFileDescriptorForClose("c.bin");
        assertNotSame(cached, fresh);
        assertSame(fresh, pfm.getAssetFileDescriptorByName("c.bin", true));
    }

    @Test
    public void obbPackAndABrokenExpansionFile() throws Exception {
        // With obb_packs on, a main.obb zip in the data folder is searched for entries.
        TestState.features("obb_packs");
        PackFilesManager pfm = manager(app);
        zip(new File(pfm.getDestinationFileName("main.obb")), "o.bin", "obb-o");
        assertEquals("obb-o", read(pfm.getAssetsFileDescriptorData("o.bin")));

        // An expansion file that is not a valid zip is deleted when a manager is prepared.
        TestState.features("apk_expansion_packs");
        File broken = write(new File(app.getObbDir(), MAIN), "no zip");
        manager(app);
        assertFalse(broken.exists());
    }

    @Test
    public void dataFoldersArePreparedAndADownloadedMainFileIsFoundAndRemoved() throws Exception {
        com.norroren.Test a = start();
        // Data lives under the app's folder on shared storage, with one subfolder per app version,
        // here 2.5.1.0.
        File appData = new File(Environment.getExternalStorageDirectory(), "android/data/com.sylarix.farmscapes");
        assertTrue(a.mPackFilesManager.getDataFolder().startsWith(appData + "/2.5.1.0/Farmscapes/data/"));
        assertTrue(new File(a.mPackFilesManager.getDataFolder()).isDirectory());
        // An older version's folder holding data, plus a folder named 1.x.
        write(new File(appData, "1.2/Farmscapes/data/x.afgpack"), "old");
        new File(appData, "1.x").mkdirs();

        TestState.features("apk_expansion_packs", "updatable_resources");
        PackFilesManager pfm = manager(app);
        // Preparing removes the 1.2 folder but keeps 1.x and the current version's folder, and
        // creates updatable_resources.
        assertFalse(new File(appData, "1.2").exists());
        assertTrue(new File(appData, "1.x").isDirectory() && new File(appData, "2.5.1.0").isDirectory());
        assertTrue(new File(appData, "updatable_resources").isDirectory());
        File user = new File(app.getExternalFilesDir(null), "Farmscapes/user");
        assertEquals(user.getPath(), pfm.getUserDataDir());
        assertTrue(user.isDirectory());
        // By default, main and patch expansion files are looked for in the app's obb folder.
        assertEquals(MAIN, pfm.getExpansionFileName(true));
        assertEquals("patch.8877.com.sylarix.farmscapes.obb", pfm.getExpansionFileName(false));
        assertEquals(app.getObbDir(), pfm.getExpansinFileDir());

        // A main file downloaded into the user folder becomes the expansion folder and is
        // searched. removeObbFromUserDir deletes it, after which it is no longer reported.
        zip(new File(user, MAIN), "u.bin", "user-u");
        assertTrue(pfm.obbDownloadedInUserDir());
        assertEquals(user, pfm.getExpansinFileDir());
        assertEquals("user-u", read(pfm.getAssetsFileDescriptorData("u.bin")));
        pfm.removeObbFromUserDir();
        assertFalse(new File(user, MAIN).exists() || pfm.obbDownloadedInUserDir());
    }

    @Test
    public void packsAreNeededWhileOneOfThisResolutionOrTheAudioPackIsMissing() throws Exception {
        com.norroren.Test a = start();
        // After the GL check with ETC1, the data pack URL uses the uni resolution folder.
        GameStartTest.passGlCheck((HotelActivity) a, "GL_OES_compressed_ETC1_RGB8_texture");
        PackFilesManager pfm = a.mPackFilesManager;
        String[] urls = ResValuesManager.getUrls(a, pfm);
        assertTrue(urls[0].endsWith("/uni/data.afgpack"));
        assertEquals("https://localhost/packs/dataAudio.afgpack", urls[1]);
        // Packs stay needed until data, dataAudio and the English localization pack are all at
        // their destinations; deleting the audio pack makes them needed again.
        assertTrue(pfm.checkIfNeedToDownloadAnyPackFile(urls));
        for (String pack : new String[] {"data", "dataAudio", "localization.en"}) {
            write(new File(pfm.getDestinationFileName(pack + ".afgpack")), pack);
        }
        assertFalse(pfm.checkIfNeedToDownloadAnyPackFile(urls));
        new File(pfm.getDestinationFileName("dataAudio.afgpack")).delete();
        assertTrue(pfm.checkIfNeedToDownloadAnyPackFile(urls));
    }

    @Test
    public void aLocalizedPackIsNeededOnlyForThePickedLanguage() {
        // Each pair is a locale and the localization pack it should pick: pt-rBR gets ptbr, de-rAT
        // gets de and fr-rFR gets en.
        String[][] localeAndPick = {{"pt-rBR", "ptbr"}, {"de-rAT", "de"}, {"fr-rFR", "en"}};
        for (String[] lp : localeAndPick) {
            // The leading + adds to the current qualifiers instead of replacing them.
            RuntimeEnvironment.setQualifiers("+" + lp[0]);
            String[] missing = start().downloadManagerProperties();
            // On a fresh start three packs are missing, with the localized one last.
            assertEquals(3, missing.length);
            assertTrue(missing[2], missing[2].endsWith("/localization." + lp[1] + ".afgpack"));
        }
    }

    @Test
    public void settingsAndThePlatformResourceSize() {
        // Feature names match ignoring case: APK_Expansion_Packs turns expansions on, while obb
        // packs stay off.
        assertFalse(SupportedFeaturesHelper.isApkExpansionsSupported());
        TestState.features("APK_Expansion_Packs");
        assertTrue(SupportedFeaturesHelper.isApkExpansionsSupported());
        assertFalse(SupportedFeaturesHelper.isOBBPacksSupported());
        assertEquals("Farmscapes", ResValuesManager.getAppName(app));
        // This build's resources define no resolutions, sizes or URL resolutions, so each reads as
        // null.
        assertNull(ResValuesManager.getResolutions(app));
        assertNull(ResValuesManager.getResourcesSize(app));
        assertNull(ResValuesManager.getUrlsResolutions(app));
        assertEquals("https://localhost/packs", ResValuesManager.getStringValue(app, "urlsPrefix"));
        assertTrue(PublicKeyExtractor.getPublicKey(app).startsWith("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoXMo"));
        // Raw data counts as included only when data.afgpack is among the names; a null list gives
        // false.
        assertTrue(GameResourcesHasher.isRawDataIncludedInProject(new String[] {"music", "data.afgpack"}));
        assertFalse(GameResourcesHasher.isRawDataIncludedInProject(new String[] {"music"}));
        assertFalse(GameResourcesHasher.isRawDataIncludedInProject(null));
        // The patch entry carries version 8877, the same version as in MAIN's name.
        XAPKFileColl xapks = new XAPKFileColl(PackFilesManager.getXApkFiles(app));
        assertTrue(xapks.GetXApk(true).mIsMain && !xapks.GetXApk(false).mIsMain);
        assertEquals(8877, xapks.GetXApk(false).mFileVersion);

        PackFilesManager pfm = manager(app);
        // Until the engine answers, the platform size is null and one nativeGetVideoSize request
        // has been made. After setVideoSize the answer is returned with no further request.
        assertNull(pfm.getPlatformResourceSize());
        assertEquals(1, Collections.frequency(EngineLog.calls(), "nativeGetVideoSize()"));
        pfm.setVideoSize(1024, 768); // the engine's answer
        assertEquals(new Point(1024, 768), pfm.getPlatformResourceSize());
        assertEquals(1, Collections.frequency(EngineLog.calls(), "nativeGetVideoSize()"));
    }

    @Test
    public void propertiesLoadFromFileAndZipAndAreStoredIntoZip() throws Exception {
        File dir = app.getFilesDir();
        // A properties file written as XML loads back equal, and a plain key=value file loads as
        // well.
        Properties xml = new Properties();
        xml.setProperty("level", "7");
        File xmlFile = new File(dir, "p.xml");
        try (OutputStream out = new FileOutputStream(xmlFile)) {
            xml.storeToXML(out, null);
        }
        assertEquals(xml, PropertiesLoader.loadPropertiesFromFile(xmlFile));
        assertEquals("2", PropertiesLoader.loadPropertiesFromFile(write(new File(dir, "p.txt"), "coins=2")).getProperty("coins"));
        File zip = zip(new File(dir, "save.zip"), "Save.properties", "coins=2", "photo.png", "png-bytes");
        assertEquals("2", PropertiesLoader.loadPropertiesFromZip(zip.getPath(), "Save.properties").getProperty("coins"));

        // Storing keeps the other entries. After two stores the zip holds 3 entries, not 4, so
        // save.properties replaced Save.properties; the photo is unchanged.
        assertTrue(PropertiesLoader.storePropertiesToZip(zip, "save.properties", xml));
        assertTrue(PropertiesLoader.storePropertiesToZip(zip, "more.properties", xml));
        try (ZipFile z = new ZipFile(zip)) {
            assertEquals(3, z.size());
            assertEquals("png-bytes", new String(z.getInputStream(z.getEntry("photo.png")).readAllBytes()));
        }
        assertEquals(xml, PropertiesLoader.loadPropertiesFromZip(zip.getPath(), "save.properties"));
        assertEquals(xml, PropertiesLoader.loadPropertiesFromZip(zip.getPath(), "more.properties"));

        // A missing file, an empty file, an absent entry and a non-zip file each give empty
        // properties rather than null or an exception.
        assertTrue(PropertiesLoader.loadPropertiesFromFile(new File(dir, "none")).isEmpty());
        assertTrue(PropertiesLoader.loadPropertiesFromFile(write(new File(dir, "empty"), "")).isEmpty());
        assertTrue(PropertiesLoader.loadPropertiesFromZip(zip.getPath(), "none").isEmpty());
        assertTrue(PropertiesLoader.loadPropertiesFromZip(xmlFile.getPath(), "p.xml").isEmpty());
    }

    /**
     * Writes an int as four little-endian bytes; ByteArrayOutputStream.write keeps the low 8 bits
     * of each shift.
     */
    static void le(ByteArrayOutputStream o, int v) {
        for (int i = 0; i < 4; i++) o.write(v >> (8 * i));
    }

    /**
     * A string list is a count followed by length-prefixed bytes. The length is a char count,
     * which equals the byte count only for ASCII.
     */
    static void strings(ByteArrayOutputStream o, String... list) {
        le(o, list.length);
        for (String s : list) {
            le(o, s.length());
            o.writeBytes(s.getBytes());
        }
    }

    @Test
    public void resourceComesOutOfAPackByName() throws Exception {
        // A fixed seed keeps the 2500-byte payload the same on every run.
        byte[] big = new byte[2500];
        new Random(5).nextBytes(big);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // Pack layout written here: magic, a length-prefixed build string, the format, the type
        // and name lists, then a header table and the data.
        o.writeBytes("AFGP".getBytes());
        le(o, 3);
        o.writeBytes("1.0".getBytes()); // build
        le(o, 1); // byte format
        strings(o, "none"); // enumerated types
        strings(o, "png", "bin"); // resource types
        strings(o, "B.BIN", "a.png", "b.bin"); // resource names
        // Data starts after the 4-byte header count and three headers of five 4-byte ints (60
        // bytes): the current size plus 64.
        int data = o.size() + 4 + 3 * 20;
        // Each header starts with an offset and a length: "old!" (4 bytes) at data, "png" (3
        // bytes) at data+4, and the 2500-byte payload at data+7.
        int[][] headers = {{data, 4, 1, 0, 0}, {data + 4, 3, 0, 1, 0}, {data + 7, big.length, 1, 2, 0}};
        le(o, headers.length);
        for (int[] h : headers) for (int v : h) le(o, v);
        o.writeBytes("old!png".getBytes());
        o.writeBytes(big);
        File pack = new File(app.getFilesDir(), "res.pack");
        Files.write(pack.toPath(), o.toByteArray());

        File out = new File(app.getFilesDir(), "b.bin");
        // "b.Bin" matches neither name exactly, yet it returns the 2500 bytes of b.bin rather than
        // the 4 bytes of B.BIN.
        new ResFileReader(pack).ExtructResource("b.Bin", out);
        assertArrayEquals(big, Files.readAllBytes(out.toPath()));
        File none = new File(app.getFilesDir(), "c.bin");
        // An unknown name or a missing pack creates no output file and throws nothing.
        new ResFileReader(pack).ExtructResource("c.bin", none);
        new ResFileReader(new File(app.getFilesDir(), "none.pack")).ExtructResource("b.bin", none);
        assertFalse(none.exists());

        byte[] broken = o.toByteArray();
        // The last header starts 20 bytes before the data, so these four bytes are its offset;
        // zeroing them points the entry at the start of the file.
        Arrays.fill(broken, data - 20, data - 16, (byte) 0); // b.bin's data pointer: back into the header
        Files.write(pack.toPath(), broken);
        // Extraction runs on a daemon thread with a 5-second join, so a hang fails the assertion
        // instead of blocking the suite, and a stuck thread cannot keep the JVM alive.
        Thread t = new Thread(() -> new ResFileReader(pack).ExtructResource("b.bin", out));
        t.setDaemon(true);
        t.start();
        t.join(5000);
        assertFalse(t.isAlive());
    }
}

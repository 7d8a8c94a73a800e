/*
 * Locates and opens the game's data files on Android, taking each file from the first place it
 * exists: a versioned folder on external storage, a folder for updatable resources, an APK
 * expansion or OBB zip, or the packaged assets under "Files". Init must run first because it
 * stores the Context that every other method uses and, in expansion mode, builds the main and
 * patch expansion descriptions that file names and zip opening depend on. Download checks compare
 * pack URLs with the resolution folder and the device language, and the GL extension string picks
 * the texture family name. Opened descriptors are cached per path and can be turned into a
 * descriptor, offset and length triple.
 */
package com.norroren;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import androidx.core.app.ActivityCompat;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.pelrovia.zge.AssetsFileDescriptorData;
import com.bosphere.filelogger.FL;
import com.norroren.obb.XAPKFile;
import com.norroren.obb.XAPKFileColl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PackFilesManager
{
    /**
     * Opened lazily by initExpansionFile and kept once non-null; while it is null, every lookup
     * that reaches the zip stage tries to open it again.
     */
    private ZipResourceFile mExpansionFile  = null;

    private Context mContext                = null;

    /**
     * Cached result of getDataFolder; the resolution in effect at the first successful call stays
     * part of the path afterwards.
     */
    private String mDataFolder              = null;

    private String mUpdatableResourcesDataFolder = null;

    private String mResolution              = null;

    /**
     * When set, overrides mResolution: getDataResolution prefers it, and isNeedFile copies it into
     * mResolution before matching URLs.
     */
    private String mUrlResolution           = null;

    private String mTexturesName            = null;

    /**
     * Holds one of the constants below; starts as ETC and is replaced by setUpGLExtensionsString,
     * where 0 means no known extension was found.
     */
    private int mTexturesType               = ETC_TEXTURE;

    private Point [] mResSize               = null;

    private String mDisplayResolution       = null;

    // contains assets file descriptors--------------------------------
    private Map<String, AssetFileDescriptor> mAssetsFileDescriptors = new HashMap<String, AssetFileDescriptor>();

    /**
     * Tri-state: null until getAssetFileDescriptor first needs the packaged assets, then fixed
     * from the listing of whichever assets folder that first call used.
     */
    public   Boolean mIsRawDataIncluded     = null;

    private Point mResourcesSize = null;

    private static final int ETC_TEXTURE    = 1;
    private static final int PVRTC_TEXTURE  = 2;
    private static final int ATC_TEXTURE    = 3;
    private static final int DXT_TEXTURE    = 4;

    /**
     * Maps GL extension names to the texture types above; getTextureCompressionType matches tokens
     * against these keys exactly.
     */
    private static final Map<String, Integer> ms_textureCompressionTypes = new HashMap<String, Integer>();

    static
    {
        ms_textureCompressionTypes.put("GL_OES_compressed_ETC1_RGB8_texture", ETC_TEXTURE);
        ms_textureCompressionTypes.put("GL_IMG_texture_compression_pvrtc", PVRTC_TEXTURE);
        ms_textureCompressionTypes.put("GL_AMD_compressed_ATC_texture", ATC_TEXTURE);
        ms_textureCompressionTypes.put("GL_EXT_texture_compression_s3tc", DXT_TEXTURE);
    }

    /**
     * Indexed by texture type minus one, so ETC maps to "uni", PVRTC to "pvr", ATC to "atc" and
     * DXT to "dxt".
     */
    private static String[] TEXTURE_NAME      = new String [] {"uni", "pvr", "atc", "dxt"};

    private static String LOG_FILENAME = "log.txt";

    private static final String LOG_TAG = "Pack Files Manager";

    /**
     * Built only in Init and only when APK expansions are supported; getExpansionFileName and the
     * expansion branch of initExpansionFile read it, so they need that mode.
     */
    private XAPKFileColl m_xAPKS;

//--------------------------------------------------------------------------------//
    static XAPKFile[] getXApkFiles(Context context)
    {
        // Stays 0 when the package lookup fails, so metadata without explicit version codes then
        // describes version 0 files.
        int version = 0;
        try
        {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            FL.e(LOG_TAG, "Failed to get PackageInfo");
            e.printStackTrace();
        }

        // Metadata keys override the package version code and supply the expected sizes; a missing
        // bundle is replaced by an empty one, so every value falls back to its default, -1 for
        // sizes.
        Bundle metaData = Test.GetAppMetadata(context);
        if(metaData == null)
        {
            FL.e(LOG_TAG, "Failed to get PackageInfo: Metadata is null");
            metaData = new Bundle();
        }


        return new XAPKFile[] {
                new XAPKFile(
                        true, // true signifies a main file
                        metaData.getInt("EXPANSION_VERSION_CODE_MAIN", version), // the version of the APK that the file was uploaded against
                        metaData.getInt("EXPANSION_SIZE_MAIN", -1) // the length of the file in bytes
                ),
                new XAPKFile(
                        false, // false signifies a patch file
                        metaData.getInt("EXPANSION_VERSION_CODE_PATCH", version), // the version of the APK that the patch file was uploaded
                        metaData.getInt("EXPANSION_SIZE_PATCH", -1) // the length of the file in bytes
                )
        };
    }

//--------------------------------------------------------------------------------//
    public void Init(Context context)
    {
        // Stored first because initExpansionFile and every path helper read it.
        mContext = context;

        // Without expansion support m_xAPKS stays null, and the deletes in the catch below are
        // skipped.
        if (SupportedFeaturesHelper.isApkExpansionsSupported())
        {
            m_xAPKS = new XAPKFileColl(getXApkFiles(mContext));
        }

        try
        {
            // If opening the expansion zip fails, the main and patch obb files in the expansion
            // directory are deleted (in OBB mode, which has no expansion names, nothing is).
            // mExpansionFile stays null, so the next getAssetFileDescriptor call tries to open it
            // again.
            initExpansionFile();
        }
        catch (IOException e)
        {
            if (m_xAPKS != null)
            {
                (new File(getExpansinFileDir().toString()+File.separator+getExpansionFileName(true))).delete();
                (new File(getExpansinFileDir().toString()+File.separator+getExpansionFileName(false))).delete();
            }
        }
    }

//--------------------------------------------------------------------------------//
    public String getResolution()
    {
        return mResolution;
    }

//--------------------------------------------------------------------------------//
    private String getAppDataSDFolder()
    {
        // Builds <external storage>/android/data/<package name in lower case>;
        // cleanUpDataDirectory scans this root, and both data folders live under it.
        return Environment.getExternalStorageDirectory().getPath() + "/android/data/" + mContext.getPackageName().toLowerCase();
    }
//--------------------------------------------------------------------------------//
    public String getDataSDFolderForUpdatableResources()
    {
        // Computed once and reused; the trailing slash lets callers append a bare file name.
        if (mUpdatableResourcesDataFolder == null)
        {
            mUpdatableResourcesDataFolder = getAppDataSDFolder() + "/updatable_resources/";
        }

        return mUpdatableResourcesDataFolder;
    }
//--------------------------------------------------------------------------------//
    public String getTextureName()
    {
        return mTexturesName;
    }

//--------------------------------------------------------------------------------//
    public String getDataFolder()
    {
        FL.v("qqq", "DataFolder " + mDataFolder);

        // Once a path has been built it is returned unchanged, even if mResolution changes later.
        if (mDataFolder != null) return mDataFolder;

        Resources res = mContext.getResources();

        try
        {
            PackageManager pckManager = mContext.getPackageManager();
            PackageInfo pckInfo = pckManager.getPackageInfo(mContext.getPackageName(), 0);

            // The layout is <app data root>/<versionName>/<app_name>/data/<resolution>/, so
            // version "1.4" and resolution "hd" give .../1.4/<app_name>/data/hd/. The "1.4" level
            // is the kind of folder cleanUpDataDirectory recognises as a version pair.
            mDataFolder = getAppDataSDFolder() + "/" + pckInfo.versionName + "/" +res.getString(R.string.app_name) + "/data/" + mResolution + "/";
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // On failure mDataFolder stays null, so this call returns null and the next call tries
            // again.
            e.printStackTrace();
        }

        FL.v("qqq", "DataFolder " + mDataFolder);

        return mDataFolder;
    }

//--------------------------------------------------------------------------------//
    private void initDataDirectory()
    {
        String sdcardpath = getDataFolder();
        FL.w("Test", "sdcardpath : " + sdcardpath);

        File file = new File(sdcardpath); // Folder Path
        // mkdirs returns false both on failure and when the folder already exists, so only the
        // exists check that follows tells the two apart.
        file.mkdirs();
        if (!file.exists()) FL.w("Test", "ERROR : Resources directory not created!");
    }

//--------------------------------------------------------------------------------//
    private void initDataDirectoryForUpdatableResources()
    {
        String sdcardpath = getDataSDFolderForUpdatableResources();
        FL.w("Test", "sdcardpath for updatable resources: " + sdcardpath);

        File file = new File(sdcardpath); // Folder Path
        file.mkdirs();
    }

// --------------------------------------------------------------------------------//
    private boolean validateVersionPair(String nameToValidate)
    {
        // Accepts only names of the form major.minor with plainly written numbers. "1.4" passes.
        // "01.4" is rebuilt as "1.4" and fails. "1" and "1.2.3" fail on the part count. "a.b"
        // fails because parsing throws and leaves "0.0".
        String [] versionParts = nameToValidate.split("\\.");

        if (versionParts.length != 2) return false;

        int major = 0;
        int minor = 0;
        try
        {
            if(versionParts[0] != null && !versionParts[0].isEmpty()) major = Integer.parseInt(versionParts[0]);

            if(versionParts[1] != null && !versionParts[1].isEmpty()) minor = Integer.parseInt(versionParts[1]);

        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        // Rebuilding the string from the parsed numbers and comparing it with the input is what
        // rejects padded, plus-signed or non-numeric parts.
        String majorMinorStr = major + "." + minor;

        if(nameToValidate.equals(majorMinorStr)) return true;

        return false;
    }

// --------------------------------------------------------------------------------//
    private void deleteDirectoryRecursive(File file)
    {
        FL.v("engine", "Clearing directories"+file.getAbsolutePath());
        // Children are deleted before the folder itself because File.delete removes only empty
        // directories.
        if (file.isDirectory())
        {
            for (File child : file.listFiles())
                deleteDirectoryRecursive(child);
        }

        file.delete();
    }

// --------------------------------------------------------------------------------//
    public void cleanUpDataDirectory()
    {
        File fileAppDataFolder = new File(getAppDataSDFolder());

        if (!fileAppDataFolder.exists()) return;

        // Returns early when the folder cannot be listed or is empty.
        if (fileAppDataFolder.listFiles() == null || fileAppDataFolder.listFiles().length <= 0) return;

        // go through all folders in app-data folder
        for (File fileChild : fileAppDataFolder.listFiles())
        {
            // Only folders named like a version pair, the version level that getDataFolder builds,
            // are removed; other entries in the app data folder are left alone.
            if (validateVersionPair(fileChild.getName()))
            {
                deleteDirectoryRecursive(fileChild);
            }
        }
    }

//--------------------------------------------------------------------------------//
    public void PrepareDataDirectory()
    {
        // Without expansion files the data is kept in the versioned folder, so that folder is
        // created. With expansion files the data comes from the zip, so leftover version folders
        // are deleted instead.
        if (!SupportedFeaturesHelper.isApkExpansionsSupported())
        {
            initDataDirectory();
        }
        else
        {
            cleanUpDataDirectory();
        }


        // Runs in either mode, independent of the branch above.
        if (SupportedFeaturesHelper.isResourcesUpdatable())
        {
           initDataDirectoryForUpdatableResources();
        }
    }

//--------------------------------------------------------------------------------//
    public boolean checkIfNeedToDownloadAnyPackFile (final String [] packsUrls)
    {
        // Stops at the first URL that needs a download; an empty array returns false.
        boolean needFile = false;
        for (int i = 0; i < packsUrls.length; i++)
        {
            needFile = isNeedFile(packsUrls[i]);
            if (needFile) break;
        }

        return needFile;
    }

//--------------------------------------------------------------------------------//
    public String getDestinationFileName(String fileUrlOrName)
    {
        // Prefixes the data folder, so the argument must be a bare name or a relative path without
        // a leading slash.
        return getDataFolder() + fileUrlOrName;
    }

//--------------------------------------------------------------------------------//
    public String getDestinationFilePathForUpdatableResources(String fileUrlOrName)
    {
        return getDataSDFolderForUpdatableResources() + fileUrlOrName;
    }

//--------------------------------------------------------------------------------//
    public String getFileNameWithoutExtension(String fileName){
        // The dot must be past index 0 and must not be the last character:
        // "localization.de.afgpack" gives "localization.de", while ".pak" and "name." give "".
        int indexOfDot = fileName.lastIndexOf('.');
        String result = "";
        if (indexOfDot > 0 && indexOfDot <= fileName.length() - 2)
            result = fileName.substring(0,indexOfDot);
        return result;
    }

//--------------------------------------------------------------------------------//
    public final String getFileExtension(String fileName)
    {
        String fileExtension = "";

        // Returns everything after the last dot: "a.tar.gz" gives "gz", and a name without a dot
        // gives "".
        int i = fileName.lastIndexOf('.');

        if (i >= 0)
            fileExtension = fileName.substring(i+1);

        return fileExtension;
    }

//--------------------------------------------------------------------------------//
    public String getDataResolution()
    {
        return (mUrlResolution == null)?mResolution:mUrlResolution;
    }

//--------------------------------------------------------------------------------//
    public String getTexturesName()
    {
        return mTexturesName;
    }

//--------------------------------------------------------------------------------//
    public void setUpGLExtensionsString(String strExtensions)
    {
        // Types 0 (none found) and ETC both fall back to the universal set; higher types index
        // TEXTURE_NAME directly, so ATC (3) selects TEXTURE_NAME[2], "atc".
        mTexturesType = getTextureCompressionType(strExtensions);

        if (mTexturesType <= ETC_TEXTURE)
        {
            mTexturesName = TEXTURE_NAME[0];
        }
        else
        {
            mTexturesName = TEXTURE_NAME[mTexturesType - 1];
        }

        FL.w("Test", "--------- setup textures for activity tcType:" + mTexturesType + " tcName:" + mTexturesName);
    }

//--------------------------------------------------------------------------------//
    public int getTextureCompressionType(String strExtensions)
    {
        // The extensions string is space separated, and each token must equal a map key exactly.
        String[] tokens = strExtensions.split(" ");
        int textureCompressionType = 0;

        for(int i = 0; i < tokens.length; i++)
        {
            FL.w("GL", "................GL_EXTENSION: <" + tokens[i] + ">");

            Integer tcType = ms_textureCompressionTypes.get(tokens[i]);
            if(tcType != null)
            {
                // An ETC match is recorded, but scanning goes on so a better format can replace
                // it; the first PVRTC, ATC or DXT match ends the scan. For
                // "GL_OES_compressed_ETC1_RGB8_texture GL_AMD_compressed_ATC_texture" the value
                // goes to 1, then to 3, and the scan stops.
                textureCompressionType = tcType;

                if(textureCompressionType > ETC_TEXTURE)
                {
                    break;
                }
            }
        }

        FL.w("GL", "................TEXTURE COMPRESSION: " + textureCompressionType);

        return textureCompressionType;
    }


//--------------------------------------------------------------------------------//
    public boolean isNeedFile(String name)
    {
        try
        {
            // The language is resolved first so the language pack test below uses the same
            // language that getSupportedLanguage reports elsewhere.
            String contentLang = getSupportedLanguage();

            // Side effect: a URL resolution overrides the stored resolution for every later call,
            // including the data folder path if that has not been built yet.
            if (mUrlResolution != null) mResolution = mUrlResolution;

            // Only URLs inside the current resolution folder or containing audio data are
            // considered; any other URL never needs a download.
            if (name.contains("/" + mResolution + "/") || name.contains("dataAudio"))
            {
                // The local name is the last URL segment, placed in the data folder.
                String sdcardFileName = getDestinationFileName(name.substring(name.lastIndexOf('/') + 1));
                File file = new File(sdcardFileName);

                if (!file.exists())
                {
                    String realFileName = file.getName();
                    String realFileNameWithoutExtension = getFileNameWithoutExtension(realFileName);
                    // A missing file is needed unless it is a language pack for another language.
                    // For ".../hd/localization.de.afgpack" on an "en" device, the base name has a
                    // dot, the extension is afgpack and the base does not end with "en", so no
                    // download. A plain "level1.afgpack" has no dot in its base name, so it is
                    // needed.
                    if (realFileNameWithoutExtension.lastIndexOf(".") == -1 || getFileExtension(realFileName).compareToIgnoreCase("afgpack") != 0 || realFileNameWithoutExtension.endsWith(contentLang))
                    {
                        FL.v("engine", "Need to download file " + sdcardFileName);
                        return true;
                    }
                }
            }
        }
        catch (Exception e)
        {

        }
        // Also reached when any exception occurs above, so a failure reports the file as not
        // needed.
        return false;
    }

//--------------------------------------------------------------------------------//
    /**
     * get underlying OS language by default
     * */
    public String getSupportedLanguage()
    {
        // check if language is supported
        Locale locale = mContext.getResources().getConfiguration().locale;
        // Language and country are joined without a separator, so pt_BR is tried as "ptbr", then
        // as "pt", then falls back to "en".
        String localeCountry = locale.getCountry().toLowerCase(locale);
        String localeLanguage = locale.getLanguage().toLowerCase(locale);

        String fullLanguage = localeLanguage + localeCountry;

        if (isLanguageSupported(fullLanguage))
        {
            // get full locale (language+country)
            return fullLanguage;
        }
        else
        {
            // get locale with language only
            fullLanguage = localeLanguage;
            if (isLanguageSupported(fullLanguage))
            {
                return fullLanguage;
            }
            else
            {
                // set default--
                return "en";
            }
        }
    }

//--------------------------------------------------------------------------------//
    public boolean isLanguageSupported(String language)
    {
        String [] urls;

        // With expansion or OBB packs, a language counts as supported when
        // "localization.<language>.afgpack" can be opened through the normal lookup chain; the
        // probe descriptor is closed right away.
        if (SupportedFeaturesHelper.isApkExpansionsSupported() || SupportedFeaturesHelper.isOBBPacksSupported())
        {
            try
            {
                AssetFileDescriptor fd = getAssetFileDescriptor("localization."+language+".afgpack", null);
                if (fd != null)
                {
                    fd.close();
                    return true;
                }
            }
            catch (IOException e)
            {
            }
        }
        else
        {
            // In download mode English is always taken as present; any other language counts only
            // if some pack URL contains ".<language>.afgpack".
            if (language.compareToIgnoreCase("en") == 0) return true;

            urls = ResValuesManager.getUrls(mContext, this);
            String packSuffix = null;

            try
            {
                packSuffix = "." + language + ".afgpack";
            }
            catch (Throwable t)
            {
                FL.e(LOG_TAG, t.getMessage());
                t.printStackTrace();
            }

            if (packSuffix != null)
            {
                for (int i = 0; i < urls.length; ++i)
                {
                    if (urls[i].indexOf(packSuffix) != -1) return true;
                }
            }
        }

        return false;
    }

//--------------------------------------------------------------------------------//
    public String getActualLanguage()
    {
        Configuration config = mContext.getResources().getConfiguration();
        String lang = config.locale.getLanguage();
        // Unlike getSupportedLanguage, this returns the raw system language without checking for a
        // pack, and "en" when the locale has no language.
        if (lang.length() > 0) return lang;
        else return "en";
    }

//--------------------------------------------------------------------------------//
    public boolean isDataReady()
    {
        // Returns true in every case; the call only runs the hasher on the packaged "Files"
        // listing, and a listing failure is printed.
        try
        {
            GameResourcesHasher.isRawDataIncludedInProject(mContext.getAssets().list("Files"));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return true;
    }

//--------------------------------------------------------------------------------//
//--------------------------------------------------------------------------------//
    private final ParcelFileDescriptor getParcelFileDescriptor(final File file, final int flags) throws IOException
    {
        return ParcelFileDescriptor.open(file, flags);
    }

//--------------------------------------------------------------------------------//
    private final void initExpansionFile() throws IOException
    {
        // Does nothing once the zip is open. In expansion mode, the main and patch versions from
        // m_xAPKS select the files in getExpansinFileDir; in OBB mode, a single "main.obb" in the
        // data folder is opened. An IOException goes to the caller.
        if (mExpansionFile == null)
        {
            if (SupportedFeaturesHelper.isApkExpansionsSupported())
            {
                File expansionFileDir = getExpansinFileDir();

                // This path is used only for the log line below.
                String expansionFile = expansionFileDir + File.separator + (getExpansionFileName(true));
                mExpansionFile = APKExpansionSupport.getAPKExpansionZipFile(mContext,
                        m_xAPKS.GetXApk(true).mFileVersion,
                        m_xAPKS.GetXApk(false).mFileVersion,
                        expansionFileDir
                );

                FL.w("qqq", "mExpansionFile " + expansionFile);

            }
            else if(SupportedFeaturesHelper.isOBBPacksSupported())
            {
                mExpansionFile = APKExpansionSupport.getResourceZipFile(new String[] {getDestinationFileName("main.obb")});
            }

        }
    }

//--------------------------------------------------------------------------------//
    public final AssetFileDescriptor getAssetFileDescriptor(String filepath, String assetsDir) throws IOException
    {
        //
        // try from sdcard
        final String sdcardFileName = getDestinationFileName(filepath);
        File file = new File(sdcardFileName);

        // The lookup order sets precedence: a file in the data folder overrides the updatable
        // copy, which overrides the expansion zip, which overrides the packaged assets.
        // Descriptors for plain files start at offset 0 and span the whole file.
        if (file.exists() && file.canRead())
        {
            return new AssetFileDescriptor(getParcelFileDescriptor(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        }

        // try from new or updated path in application cache
        if (SupportedFeaturesHelper.isResourcesUpdatable())
        {
            final String absoluteFilePath = getDestinationFilePathForUpdatableResources(filepath);
            file = new File(absoluteFilePath);

            if (file.exists() && file.canRead())
            {
                return new AssetFileDescriptor(getParcelFileDescriptor(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
            }
        }

        // try get file descriptor from expansion file
        initExpansionFile();
        // initExpansionFile runs just before this check, so the zip is retried on each call while
        // it is still unavailable.
        if (mExpansionFile != null )
        {
            FL.w("qqq", "mExpansionFile "+ filepath);
            final AssetFileDescriptor fd = mExpansionFile.getAssetFileDescriptor(filepath);

            if (fd != null)
            {
                return fd;
            }
        }

        // try from package

        assetsDir = (assetsDir != null ? "Files/" + assetsDir : "Files");

        // Packaged assets sit under "Files", optionally in the subfolder given by assetsDir.
        // Whether they are included is decided once, from the first folder listed, and later calls
        // with another assetsDir reuse that answer.
        if (mIsRawDataIncluded == null)
        {
            mIsRawDataIncluded = GameResourcesHasher.isRawDataIncludedInProject(mContext.getAssets().list(assetsDir));
        }

        if (mIsRawDataIncluded)
        {
            FL.w("qqq", "Assets dir "+ assetsDir + "/" + filepath);
            // openFd throws an IOException when the asset is missing, so a miss here reaches the
            // caller as an exception rather than as null.
            final AssetFileDescriptor fd = mContext.getAssets().openFd(assetsDir + "/" + filepath);

            if (fd != null)
            {
                return fd;
            }
        }

        // Null when every source was skipped or gave no descriptor.
        return null;
    }

//--------------------------------------------------------------------------------//
    public final AssetFileDescriptor getAssetFileDescriptorByName(String filepath, boolean isLog)
    {
        AssetFileDescriptor fd = null;

        // Cached descriptors are returned as they are and shared between callers. A null result is
        // stored too, but a stored null reads as a miss, so that lookup is repeated next time.
        final AssetFileDescriptor existingFd = mAssetsFileDescriptors.get(filepath);

        if (existingFd != null)
        {
            fd = existingFd;
        }
        else
        {
            try
            {
                fd = getAssetFileDescriptor(filepath, null);
                mAssetsFileDescriptors.put(filepath, fd);
            }
            catch (IOException e)
            {
                // An IOException, including a missing asset, yields null and is logged only when
                // isLog is set.
                if (isLog)
                {
                    FL.w(LOG_TAG, "GetAssetFileDescriptor exception---------------------- " + filepath);
                    e.printStackTrace();
                }
            }
            catch (NullPointerException e)
            {
                FL.e(LOG_TAG, "NullPointerException at GetAssetFileDescriptorByName " + filepath + " : " + e.getMessage());
                e.printStackTrace();
            }
        }

        return fd;
    }

//--------------------------------------------------------------------------------//
    public final AssetFileDescriptor getAssetFileDescriptorForClose(String filepath)
    {
        AssetFileDescriptor fd = null;
        try
        {
            // Always opens a fresh descriptor, skipping the cache read, and replaces any cached
            // one for the path.
            fd = getAssetFileDescriptor(filepath, null);
            mAssetsFileDescriptors.put(filepath, fd);
        }
        catch (IOException e)
        {
            FL.w("gameview", "GetAssetFileDescriptor exception---------------------- " + filepath);
            e.printStackTrace();
        }
        return fd;
    }

//--------------------------------------------------------------------------------//
    public AssetsFileDescriptorData getAssetsFileDescriptorData(final String assetsFilename )
    {
        // Goes through the cache, so repeated calls for one file share the same underlying
        // descriptor.
        final AssetFileDescriptor fd = getAssetFileDescriptorByName(assetsFilename, true);

        if (fd != null)
        {
            final AssetsFileDescriptorData data  = new AssetsFileDescriptorData();
            // Offset and length mark where the file's bytes lie within the descriptor: a plain
            // file uses 0 and its full length, while an entry inside a zip or the package has its
            // own start offset.
            data.FD = fd.getFileDescriptor();
            data.Offset = fd.getStartOffset();
            data.Length = fd.getLength();
            return data;
        }
        return null;
    }

//--------------------------------------------------------------------------------//
// return true if platform resources with specified scale size are available in package
    boolean isPlatformResourcesAvaible(final int[] supportedScaleSizes, int scaleSize)
    {
        // Linear search that returns true at the first equal entry.
        for (int i = 0; i < supportedScaleSizes.length; i++)
        {
            if (supportedScaleSizes[i] == scaleSize) return true;
        }

        return false;
    }

//--------------------------------------------------------------------------------//
    String getDisplayResolutionString()
    {
        return mDisplayResolution;
    }

//--------------------------------------------------------------------------------//
    public File getExpansinFileDir()
    {
        // use the obb dir unless the obb file was downloaded into the user dir
        if (!obbDownloadedInUserDir() && (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT))) {
            // Reached when no main file sits in the user folder and either read permission for
            // external storage is granted or the release is KitKat or later; otherwise the user
            // folder is used.
            return mContext.getObbDir();
        } else {
            return new File(getUserDataDir());
        }
    }

//--------------------------------------------------------------------------------//
    public boolean obbDownloadedInUserDir() {
        // Only the main file decides, and the patch file is not checked. Needs m_xAPKS, so it
        // works only in expansion mode.
        File userObbFile = new File(getUserDataDir()+File.separator+ getExpansionFileName(true));
        return userObbFile.exists();
    }

//--------------------------------------------------------------------------------//
    public void removeObbFromUserDir() {
        File userObbFile = new File(getUserDataDir()+File.separator+ getExpansionFileName(true));
        if (userObbFile.exists()) {
            userObbFile.delete();
        }
    }

//--------------------------------------------------------------------------------//
    public String getUserDataDir()
    {
        // Before KitKat, a missing external files dir falls back to internal storage; from KitKat
        // on, a null result leads to the empty-string return.
        File currentPath = mContext.getExternalFilesDir(null);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && currentPath == null)
        {
            currentPath = mContext.getFilesDir();
        }

        if (currentPath != null)
        {
            String userDataDir = currentPath.getPath();
            userDataDir = userDataDir + "/";
            // Spaces are replaced in the whole path, not only in the app name; an app name of "My
            // Game" gives <files dir>/My_Game/user.
            String appDataDir = (userDataDir + mContext.getResources().getString(R.string.app_name)).replace(' ', '_');

            userDataDir = appDataDir + "/user";
            File userDataMobDir = new File(userDataDir, "");

            // mkdirs also returns false when the folder already exists, so these error lines also
            // appear when the folders are already there.
            if (!userDataMobDir.mkdirs())
                FL.e(LOG_TAG, (userDataDir + " not created"));

            File userWriteDir = new File((appDataDir),"");

            if(!userWriteDir.mkdirs())
                FL.e(LOG_TAG, userWriteDir.toString() + " not created");

            FL.e("GameView", "getExternalFilesDir userDataDir "+userDataDir);
            return userDataDir;
        }
        FL.e("GameView", "Can't getFilesDir(), maybe SD Card problem");
        // Empty when no storage directory is available.
        return "";
    }

//--------------------------------------------------------------------------------//
    public String getExpansionFileName(boolean mainFile){
        // Uses the expansion naming scheme main.<version>.<package>.obb, so main version 12 for
        // package pkg gives "main.12.pkg.obb". Needs m_xAPKS, so it is valid only in expansion
        // mode after Init.
        return (mainFile?"main.":"patch.")+ m_xAPKS.GetXApk(mainFile).mFileVersion+"."+mContext.getPackageName()+".obb";
    }

//--------------------------------------------------------------------------------//
    public int getTexturesType()
    {
        return mTexturesType;
    }

//--------------------------------------------------------------------------------//
    public String generateLogcatFile() throws IOException
    {
        // Any earlier log file is removed so the result holds only this dump.
        File logcat = new File(mContext.getExternalCacheDir(), LOG_FILENAME);
        if (logcat.exists()) {
            logcat.delete();
        }

        // get all app processes
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Activity.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
        StringBuilder pids = new StringBuilder();
        // The pids are joined with "|" so the regex alternation below matches any of this app's
        // processes.
        for (ActivityManager.RunningAppProcessInfo processInfo: list) {
            if (pids.length() != 0) pids.append("|");
            pids.append(processInfo.pid);
        }
        // make regex pattern to check all these processes
        Pattern pattern = Pattern.compile("^[A-Z]\\(\\s*(" + pids + ")\\).*$");

        // "-d" dumps the current buffer and exits, which lets the read loop below end.
        Process process = Runtime.getRuntime().exec("logcat -d -v process");
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(process.getInputStream()));

        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logcat)));

        boolean found = false;

        String line;
        while ((line = bufferedReader.readLine()) != null) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.matches()) {
                bw.write(line);
                bw.write('\n');
                found = true;
            }
        }

        bw.close();
        bufferedReader.close();
        process.destroy();

        if (!logcat.exists()) {
            return null;
        }
        // Null when no line matched, so callers only ever get the path of a file with content.
        if (!found)
        {
            return null;
        }

        return logcat.getAbsolutePath();
    }

//--------------------------------------------------------------------------------//
    public Point getPlatformResourceSize()
    {
        if(mResourcesSize == null)
        {
            // Only setVideoSize assigns mResourcesSize, so a size appears only if the native side
            // calls it back; otherwise null is returned and the native call repeats next time.
            nativeGetVideoSize();
        }
        return mResourcesSize;
    }

//--------------------------------------------------------------------------------//
    public void setVideoSize(int width, int height)
    {
        mResourcesSize = new Point(width, height);
    }

//--------------------------------------------------------------------------------//
    public boolean setUpAndCheckResolutions(Activity activity)
    {
        // Always true; the activity is not examined.
        return true;
    }

//--------------------------------------------------------------------------------//
    private native void nativeGetVideoSize();

}

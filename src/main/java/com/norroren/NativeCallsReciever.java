/*
 * Exposes device, locale, network, social-network, store and logging queries as static methods
 * that forward to SocialConnectMng, the Android framework, or the Test activity held in
 * sm_activity. Instance stores that activity on its first call only, so it must run before any
 * method that reads sm_activity; until then those methods throw a NullPointerException. Social
 * calls either go to a per-network object or pass an int network selector through unchanged. The
 * Odnoklassniki entries and GooglePlus_IsProfileLoad do nothing or return fixed values. Network
 * queries report interfaces as small integer codes or bit masks, and the path taken depends on the
 * API level.
 */
package com.norroren;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelrovia.zge.AssetsFileDescriptorData;
import com.bosphere.filelogger.FL;
import com.norroren.socialconnect.SocialConnectMng;
import com.microsoft.appcenter.AppCenter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class NativeCallsReciever
{
	// **********************************
	// ==MEMBERS==
	// **********************************

	private static String LOG_TAG = "NativeCallsReciever";
	/**
	 * Created lazily by Instance and never reset. findMatchedPackages also checks it to decide
	 * whether the activity is ready.
	 */
	static NativeCallsReciever sm_instance = null;
	/**
	 * Activity that most methods forward to. It is assigned only alongside sm_instance, so it
	 * keeps the first activity passed in.
	 */
	static Test sm_activity = null;

	private static Handler mHandler = new Handler();

	// **********************************
	// ==PUBLIC METHODS==
	// **********************************

	/**
	 * Return pointer to instance of NativeCallsReciever class
	 **/
	public static NativeCallsReciever Instance(Test activity)
	{
		// Only the first call stores the activity. Later calls return the same instance and ignore
		// their argument, even if it is a different activity.
		if (sm_instance == null)
		{
			sm_instance = new NativeCallsReciever();
			sm_activity = activity;
		}
		return sm_instance;
	}

	// **********************************
	// ==PRIVATE METHODS==
	// **********************************

	private NativeCallsReciever()
	{
	}

	// **********************************
	// ==C++ EXPORT METHODS==
	// **********************************
	static void InitSocialNetworks()
	{
		SocialConnectMng.instance().initSocialNetworks();
	}

	// **********************************
	// ==GooglePlus wrap C++ EXPORT METHODS==
	// **********************************
	static void GooglePlus_SingIn()
	{
		// Any Throwable, including a NullPointerException when no Google Plus object exists, is
		// printed and swallowed, so the caller never sees a failure.
		try
		{
			sm_activity.GetGooglePlusSC().beginUserInitiatedSignIn();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	static void GooglePlus_SingOut()
	{
		try
		{
			sm_activity.GetGooglePlusSC().signOut();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns false both when the user is not signed in and when the lookup throws.
	 */
	static boolean GooglePlus_Connected()
	{
		try
		{
			return sm_activity.GetGooglePlusSC().isSignedIn();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			return false;
		}
	}

	static void GooglePlus_Sharing(String message)
	{
		// This call has no null check and no catch, so a missing Google Plus object throws to the
		// caller.
		sm_activity.GetGooglePlusSC().sharing(message);
	}

	static void GooglePlus_SaveToCloud(String json)
	{
		// GetGooglePlusSC is called twice, once for the check and once for the call. It does
		// nothing when the activity has no Google Plus object.
		if (sm_activity.GetGooglePlusSC() != null)
		{
			sm_activity.GetGooglePlusSC().saveToCloud(json);
		}
	}

	static void GooglePlus_ShowAchievement()
	{
		if (sm_activity.GetGooglePlusSC() != null)
		{
			sm_activity.GetGooglePlusSC().showAchievements();
		}
	}

	static void GooglePlus_UnlockAchievement(String id)
	{
		if (sm_activity.GetGooglePlusSC() != null)
		{
			sm_activity.GetGooglePlusSC().unlockAchievement(id);
		}
	}

	static boolean GooglePlus_IsProfileLoad()
	{
		return false;
	}

	// **********************************
	// ==soc network Vk wrap for C++ EXPORT METHODS==
	// **********************************
	static void Vk_WakeUp()
	{
		SocialConnectMng.instance().GetVkSC().WakeUp();
	}

	static void Vk_Login()
	{
		SocialConnectMng.instance().GetVkSC().Login();
	}

	static void Vk_Logout()
	{
		SocialConnectMng.instance().GetVkSC().Logout();
	}

	static String Vk_GetAccessToken()
	{
		return SocialConnectMng.instance().GetVkSC().GetAccessToken();
	}

	static void Vk_GetUserName()
	{
		SocialConnectMng.instance().GetVkSC().GetUserName();
	}

	static void Vk_GetFriendList(boolean isAllData)
	{
		SocialConnectMng.instance().GetVkSC().GetFriendList(isAllData);
	}

	static void Vk_IsGroupJoined(String groupId)
	{
		SocialConnectMng.instance().GetVkSC().IsGroupJoined(groupId);
	}

	static void Vk_GroupJoin(String groupId)
	{
		SocialConnectMng.instance().GetVkSC().GroupJoin(groupId);
	}

	static void Vk_IsInstallFromVk()
	{
	} //TODO impl

	static void Vk_Share(String title, String caption, String description, String picturePath)
	{
		SocialConnectMng.instance().GetVkSC().Share(title, caption, description, picturePath);
	}

	static void Vk_SendAppRequest(String userId, String message)
	{
		SocialConnectMng.instance().GetVkSC().SendAppRequest(userId, message);
	}

	// **********************************
	// ==soc network wrap for C++ EXPORT METHODS==
	// **********************************

	static void socialWakeUp(int network)
	{
		// The int network selector is passed unchanged to SocialConnectMng, which decides what
		// each value means.
		SocialConnectMng.instance().WakeUp(network);
	}

	static String socialGetUserId(int network)
	{
		return SocialConnectMng.instance().getUserId(network);
	}

	static void socialLogin(int network)
	{
		SocialConnectMng.instance().Login(network);
	}

	static void socialLogout(int network)
	{
		SocialConnectMng.instance().Logout(network);
	}

	static String socialGetAccessToken(int network)
	{
		return SocialConnectMng.instance().GetAccessToken(network);
	}

	static String socialGetSecret(int network)
	{
		return SocialConnectMng.instance().GetSecret(network);
	}

	static void socialGetUserName(int network)
	{
		SocialConnectMng.instance().GetUserName(network);
	}

	static void socialGetFriendList(int network)
	{
		SocialConnectMng.instance().GetFriendList(network);
	}

	static void socialGetFriendInviteList(int network)
	{
		SocialConnectMng.instance().GetFriendInviteList(network);
	}

	static void socialShare(String title, String caption, String description, String picturePath, int network)
	{
		SocialConnectMng.instance().Share(title, caption, description, picturePath, network);
	}

	static void socialSendAppRequest(String[] usersPack, String message, String id, int network, boolean showMessage)
	{
		SocialConnectMng.instance().SendAppRequest(usersPack, message, id, network, showMessage);
	}

	static void getTwitterAvatar(String id)
	{
		SocialConnectMng.instance().GetTwitterAvatar(id);
	}


	/**
	 * Each Odnoklassniki entry point has an empty body. The token getter below always returns an
	 * empty string.
	 */
	static void Odnoklassniki_WakeUp() {}

	static void Odnoklassniki_Login() {}

	static void Odnoklassniki_Logout() {}

	static String Odnoklassniki_GetAccessToken() { return ""; }

	static void Odnoklassniki_GetUserName() {}

	static void Odnoklassniki_GetFriendList() {}

	static void Odnoklassniki_GetFriendInviteList() {}

	static void Odnoklassniki_SendAppRequest(String[] userIds, String message) {}

	static void Odnoklassniki_IsInstallFromOk() {}

	static void Odnoklassniki_Share(String title, String caption, String description, String picturePath) {}

	// **********************************
	// ==GOOGLEPLAY METHODS==
	// **********************************

	static void GooglePlay_Login(boolean silent)
	{
		// Does nothing when the activity has no Google Play manager.
		if (sm_activity.GetGooglePlayManager() != null)
		{
			sm_activity.GetGooglePlayManager().login(silent);
		}
	}

	static void GooglePlay_Logout()
	{
		if (sm_activity.GetGooglePlayManager() != null)
		{
			sm_activity.GetGooglePlayManager().logout();
		}
	}

	// **********************************
	// ==Device METHODS==
	// **********************************
	static public String getDeviceType()
	{
		return "UNKNOWN";
	}

	static public String getDeviceName()
	{
		return Build.DEVICE;
	}

	static public boolean isDeviceTablet()
	{
		// screenLayout packs several fields together. Masking with SCREENLAYOUT_SIZE_MASK isolates
		// the size bucket, whose constants run from SMALL=1 to XLARGE=4, so only LARGE (3) and
		// XLARGE (4) count as a tablet.
		Configuration config = sm_activity.getResources().getConfiguration();
		int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			return true;
		}
		return false;
	}

	static public String getDeviceHardwareVersion()
	{
		return Build.MODEL;
	}

	static public String getManufacture()
	{
		return Build.MANUFACTURER;
	}


	// **********************************
	// ==OS METHODS==
	// **********************************

	public static String getOperatingSystemVersion()
	{
		FL.d(LOG_TAG, "getOperatingSystemVersion = " + Build.VERSION.RELEASE);
		return Build.VERSION.RELEASE;
	}

	// **********************************
	// ==LOCALE METHODS==
	// **********************************
	public static String getSystemRegionLocale()
	{
		// Joins the language with the upper-cased country, so en and us give en_US. When the
		// locale has no country, the result ends in a bare underscore, e.g. en_.
		return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry().toUpperCase();
	}

	public static String getSystemLocale()
	{
		return Locale.getDefault().getLanguage().toLowerCase();
	}

	// **********************************
	// ==SESSION METHODS==
	// **********************************
	public static String getSessionId()
	{
		// Returns a fresh random UUID on every call, so a caller must keep the value to reuse one
		// id across a session.
		return UUID.randomUUID().toString();
	}

	/**
	 * Return Master server url for sending statistic to server
	 **/
	public static String getClientStatisticUrl()
	{
		// Looks the resource up by name at runtime. A build without client_url gives id 0 and an
		// empty string instead of a resource exception.
		int id = sm_activity.getResources().getIdentifier("client_url", "string", sm_activity.getPackageName());
        String res = "";

        if (id != 0)
        {
            res = sm_activity.getResources().getString(id);
        }
		return res;
	}

	// **********************************
	// ==TIMEZONE METHODS==
	// **********************************

	public static String getSystemTimeOffset()
	{
		// The calendar is set to GMT, but SimpleDateFormat formats in the default time zone. So Z
		// prints the device's current offset, e.g. +0300, including any daylight saving in effect
		// now.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
		Date currentLocalTime = cal.getTime();

		SimpleDateFormat format = new SimpleDateFormat("Z");

		return format.format(currentLocalTime);
	}

	// **********************************
	// ==REGION && COUNTRY METHODS==
	// **********************************

	public static String[] getAllRegions()
	{
		// Two-letter ISO 3166 country codes, used as the lookup table by isValidIsoCountry.
		return Locale.getISOCountries();
	}

	public static String getDeviceRegionBySim()
	{
		// Read up front so its country serves as the fallback when neither SIM nor network gives a
		// usable code, or when the telephony lookup throws.
		Locale actualLocale = sm_activity.getResources().getConfiguration().locale;

		String result = "";

		try
		{
			TelephonyManager telManager = (TelephonyManager) sm_activity.getSystemService(Context.TELEPHONY_SERVICE);

			// get network by SIM_card
			String simCountry = telManager.getSimCountryIso();

			StringBuilder sb = new StringBuilder();
			// The ISO code is upper-cased before matching because isValidIsoCountry compares
			// case-sensitively against upper-case codes. On success, sb holds the two-letter form.
			if (simCountry != null && isValidIsoCountry(simCountry.toUpperCase(), sb))
			{
				result = sb.toString();

			}
			else if (telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
			{

				// Reached only when the SIM code is null or unmatched and the phone type is not
				// CDMA.
				String networkCountry = telManager.getNetworkCountryIso();

				// isValidIsoCountry clears sb first, so nothing from the failed SIM attempt
				// carries over.
				if (networkCountry != null && isValidIsoCountry(networkCountry.toUpperCase(), sb))
				{
					result = sb.toString();
				}
			}
		}
		catch (Exception ex)
		{
			FL.e(LOG_TAG, ex.getLocalizedMessage());
		}
		// An empty result, whether from no match or from an exception, falls back to the locale
		// country, which may itself be empty.
		if (result.isEmpty())
		{
			result = actualLocale.getCountry();
		}
		return result;
	}

	public static <T> boolean isContains(T[] array, T obj)
	{
        // Null elements are skipped, so a null obj is never found. A null array throws.
        for (T n : array)
        {
            if (n != null && n.equals(obj))
            {
                return true;
            }
        }
        return false;
    }

	public static boolean isValidIsoCountry(String iso, StringBuilder output)
	{
		// Clears output so it holds only this call's match, or stays empty when nothing matches.
		output.setLength(0);
		// Check with CountriesList by ISO3Country or by Country
		String[] countries = getAllRegions();
		// Accepts either a three-letter or two-letter upper-case code and always writes the
		// two-letter form: DEU and DE both give DE. Each candidate is compared by its ISO3 code
		// before its two-letter code.
		for (String countryCode : countries)
		{
			Locale locale = new Locale("", countryCode);

			if (locale.getISO3Country().equals(iso))
			{
				output.append(locale.getCountry());
				return true;

			}
			else if (locale.getCountry().equals(iso))
			{
				output.append(locale.getCountry());
				return true;
			}
		}
		return false;
	}

	/**
	 * @param code - region code(iso3166 standard) for example "DE"
	 * @param langTag - e.g. en-US - language of region (except self by system language, en)
	 * @return localized region name, or empty string if it can't be determined
	 */
	public static String getRegionName(String code, String langTag)
	{
		// Only the part before the first hyphen is used, so code DE with tag fr-CA gives the
		// French name Allemagne.
		String lang = langTag.split("-")[0]; // langTag в формате pt-BR, нужно отсекать локаль
		Locale languageLocale = new Locale(lang);
		Locale regionLocale = new Locale("", code);

		String name = regionLocale.getDisplayCountry(languageLocale);
		return (!name.equals(code)) ? name : ""; // getDisplayCountry возвращает код, если не удалось определить наименование страны.
	}
	// **********************************
	// ==NETWORK METHODS==
	// **********************************
	public static boolean isWifiConnected()
	{
		return sm_activity.isWifiConnected();
	}

	public static int actualUpTime()
	{
		// Milliseconds since boot, sleep included, narrowed to int. Past 2^31-1 ms, about 24.8
		// days of uptime, the value wraps to negative.
		return (int) SystemClock.elapsedRealtime();
	}


    private static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) sm_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

	/**
	 * Returns the active network interface type: 0 - none, 1 - wifi, 2 - cellular
	 */
	static public int getInternetConnectionType() {
		// Looks only at the single active network. Any type other than wifi, ethernet or mobile
		// reports 1 while connecting or connected, and 0 otherwise.
		NetworkInfo activeNetwork = getConnectivityManager().getActiveNetworkInfo();

		if (activeNetwork == null) {
			return 0;
		}

		if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		} else if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
			// ethernet equals to wifi for our purposes
			return 1;
		} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
			return 2;
		} else if (activeNetwork.getState() == NetworkInfo.State.CONNECTING ||
				activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
			// default impl
			return 1;
		}

		return 0;
	}

	/**
	 * Returns the connected network interfaces as a bit mask:
	 * 1 - wifi, 2 - cellular, 4 - ethernet, 8 - bluetooth, 16 - vpn
	 */
	static public int getConnectedNetworks() {
		// Bits combine, e.g. a VPN running over wifi gives 1 | 16 = 17. On O_MR1 and later, only
		// the active network is inspected.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			int res = 0;

			ConnectivityManager connMan = getConnectivityManager();
			Network network = connMan.getActiveNetwork();
			if (network != null) {
				NetworkCapabilities capabilities = connMan.getNetworkCapabilities(network);
				if (capabilities != null) {
					// Wi-Fi Aware transport also sets the wifi bit.
					if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
							|| capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
						res |= 1;
					}
					if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
						res |= 2;
					}
					if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
						res |= 4;
					}
					if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
						res |= 8;
					}
					if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
						res |= 16;
					}
				}
			}
			return res;
		} else {
			return getConnectedNetworksDeprecated();
		}
	}

	static private int getConnectedNetworksDeprecated() {
		// Before LOLLIPOP, each legacy type is probed on its own. WIMAX shares the wifi bit, and
		// no VPN bit is ever produced on this path.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			int res = 0;
			if (checkConnectedNetworkDeprecated(ConnectivityManager.TYPE_WIFI) || checkConnectedNetworkDeprecated(ConnectivityManager.TYPE_WIMAX)) {
				res |= 1;
			}
			if (checkConnectedNetworkDeprecated(ConnectivityManager.TYPE_MOBILE)) {
				res |= 2;
			}
			if (checkConnectedNetworkDeprecated(ConnectivityManager.TYPE_ETHERNET)) {
				res |= 4;
			}
			if (checkConnectedNetworkDeprecated(ConnectivityManager.TYPE_BLUETOOTH)) {
				res |= 8;
			}
			return res;
		} else {
			// From LOLLIPOP up to below O_MR1, every known network is scanned, so several
			// connected interfaces can set several bits, e.g. wifi plus mobile gives 3.
			return getAllConnectedNetworksDeprecated();
		}
	}

	/* per-API require
		<uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" />
	*/
	@SuppressWarnings("deprecation")
	static private boolean checkConnectedNetworkDeprecated(int type) {
		// getNetworkInfo returns null for a type the device lacks, which counts as not connected.
		NetworkInfo ni = getConnectivityManager().getNetworkInfo(type);
		return ni != null && ni.isConnected();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	static private int getAllConnectedNetworksDeprecated() {
		int res = 0;

		ConnectivityManager connMan = getConnectivityManager();
		// This path checks every network, not just the active one as the newer path does.
		Network[] allNetworks = connMan.getAllNetworks();
		if (allNetworks != null) {
			for (Network network : allNetworks) {
				NetworkInfo ni = connMan.getNetworkInfo(network);
				if (ni != null && ni.isConnected()) {
					// Types outside this switch, such as VPN, add no bit.
					switch (ni.getType()) {
						case ConnectivityManager.TYPE_WIFI:
						case ConnectivityManager.TYPE_WIMAX:
							res |= 1;
							break;
						case ConnectivityManager.TYPE_MOBILE:
							res |= 2;
							break;
						case ConnectivityManager.TYPE_ETHERNET:
							res |= 4;
							break;
						case ConnectivityManager.TYPE_BLUETOOTH:
							res |= 8;
							break;
					}
				}
			}
		}
		return res;
	}

	// **********************************
	// ==DOWNLOADER METHODS==
	// **********************************

	public static String[] downloadManagerProperties()
	{
		return sm_activity.downloadManagerProperties();
	}

	// **********************************
	// ==STORE METHODS==
	// **********************************

	static void SetWallPaper(String strFilename)
	{
		sm_activity.SetWallPaper(strFilename);
	}

    static void SaveMusic(String strFilename)
	{
		sm_activity.SaveMusic(strFilename);
	}

	// **********************************
	// ==UDID METHODS==
	// **********************************
	public static String GetUDID()
	{
		return new String(sm_activity.getUDID());
	}

	// **********************************
	// ==SHOWBROWSER METHODS==
	// **********************************
	public static void showBrowser(String link)
	{
		sm_activity.showBrowser(link);
	}
	// **********************************
	// ==TOAST METHODS==
	// **********************************

	public static void ToastShow(String text, float duration, int pos)
	{
		sm_activity.toastNotification(text, duration, pos);
	}

	static public void ToastHide()
	{
		sm_activity.ToastHide();
	}
	// **********************************
	// ==ISO Code METHODS==
	// **********************************
	public static String countryIsoCode()
	{
		return sm_activity.countryIsoCode();
	}
	// **********************************
	// ==LANGUAGE METHODS==
	// **********************************
	public static String actualLanguage()
	{
		return sm_activity.actualLanguage();
	}

	// **********************************
	// ==BILLING METHODS==
	// **********************************
	public static String GetPurchasePriceFromFloat(float price, String currencySymbol)
	{
		// An empty code gives an empty string. Currency.getInstance needs an ISO 4217 code such as
		// USD and throws IllegalArgumentException for an unknown one. The output follows the
		// default locale, so 1.99 with USD under en_US formats as $1.99.
		if (!currencySymbol.isEmpty())
		{
		    java.text.NumberFormat format = java.text.NumberFormat.getCurrencyInstance();

			format.setCurrency(java.util.Currency.getInstance(currencySymbol));
			return format.format(price);
		}
		return "";
	}
	// **********************************
	// ==CONVERTER METHODS==
	// **********************************
	public static byte[] convertJpegToPng(byte[] jpeg)
	{
		return sm_activity.convertJPGtoPNG(jpeg);
	}

	// **********************************
	// ==OFFERWALL METHODS==
	// **********************************
	static void ShowOfferWall(String strIdUser, String strAppId, String strSignature, int nBoxColor)
	{
		sm_activity.ShowOfferWall(strIdUser, strAppId, strSignature, nBoxColor);
	}


	// **********************************
	// ==ASSETS METHODS==
	// **********************************
	public static AssetsFileDescriptorData getAssetsFileDescriptorData(String filename)
	{
		return sm_activity.getAssetsFileDescriptorData(filename);
	}

	public static void addTextToLog(String message, String tag, int priority)
	{
		// priorities 1 and 2 fall through and are also logged at the following levels
		switch (priority)
		{
			// Priority 1 logs at debug, info and warn; 2 logs at info and warn; 3 at warn only; 4
			// at error only. Any other value, including 0, goes to verbose.
			case 1:
				FL.d(tag, message);
			case 2:
				FL.i(tag, message);
			case 3:
				FL.w(tag, message);
				break;
			case 4:
				FL.e(tag, message);
				break;
			default:
				FL.v(tag, message);
				break;
		}
	}

	public static void setMSAppCenterUserId(String userId)
	{
		Log.d(LOG_TAG, "setMSAppCenterUserId; id: " + userId);
		AppCenter.setUserId(userId);
	}

	public static boolean isStoreInstall()
	{
		// if the installer was from Google Play, this string will be the Google Play package name
		final String GOOGLE_PLAY = "com.android.vending";
        final String AMAZON_STORE = "com.amazon.venezia";
        final String AMAZON_MARKET = "com.amazon.mShop.android";

		// All entries are exact package names except one ending in .*, which is treated as a
		// prefix pattern.
		final String[] VALID_INSTALLERS = {GOOGLE_PLAY, AMAZON_STORE, AMAZON_MARKET, "com.ironsource.appcloud.oobe", "com.ironsource.appcloud.oobe.hutchison", "com.ironsource.appcloud.oobe.blu",
		                                   "com.sprint.ce.updater", "com.tmobile.pr.adapt",
		                                   "com.LogiaGroup.LogiaDeck", "com.dti.*",
		                                   };

		String packageName = sm_activity.getPackageName();
		String installer = sm_activity.getPackageManager().getInstallerPackageName(packageName);

		Log.i(LOG_TAG, "installer package name: " + (installer != null ? installer : "null"));

		// A null installer, as with an app installed through adb, counts as not a store install.
		if (installer == null)
		{
			return false;
		}

		for (int i = 0; i < VALID_INSTALLERS.length; i++)
		{
			String pack = VALID_INSTALLERS[i];

			if (pack.charAt(pack.length() - 1) == '*')
			{
				// Drops the last two characters, so com.dti.* becomes the prefix com.dti and
				// matches any installer name that starts with it.
				final String marketName = pack.substring(0, pack.length() - 2);

				if (installer.startsWith(marketName))
				{
					return true;
				}
			}
			else
			{
				if (pack.equals(installer))
				{
					return true;
				}
			}
		}
		return false;
	}

	public static boolean setCurrentThreadPriority(int priority)
	{
		try
		{
			// Failures such as an out-of-range value (IllegalArgumentException) or a denied change
			// (SecurityException) are reported as false instead of being thrown.
			Process.setThreadPriority(priority);
			return true;
		}
		catch(Exception e)
		{
		}
		return false;
	}

	public static int getCurrentThreadPriority()
	{
		try
		{
			return Process.getThreadPriority(Process.myTid());
		}
		catch(Exception e)
		{
		}
		// -1000 lies outside the nice range -20..19 that Process.getThreadPriority returns, so it
		// marks failure distinctly.
		return -1000;
	}

	public static String findMatchedPackages(String regexp, boolean findAndInactive, boolean findFirstMatch)
	{
		// Matching is case-insensitive and uses find, so the regexp may hit anywhere in a name,
		// e.g. game matches com.example.mygame. An invalid regexp throws PatternSyntaxException
		// here, before the readiness check and outside the try.
		Pattern pattern = Pattern.compile(regexp, Pattern.CASE_INSENSITIVE);
		StringBuilder res = new StringBuilder();
		if(sm_instance != null && sm_activity != null)
		{
			try
			{
				PackageManager mgr = sm_activity.getPackageManager();
				int flags = 0;

				if(findAndInactive)
				{
					// also list packages that were uninstalled but kept their data
					flags = PackageManager.GET_UNINSTALLED_PACKAGES;
				}

				// With findFirstMatch false, each matching package adds a newline-prefixed line
				// and each matching activity adds a newline-and-tab-prefixed line. With it true,
				// the first hit returns either the package name or package:activity.
				List<PackageInfo> list = mgr.getInstalledPackages(flags);

				for (PackageInfo info : list)
				{
					if(pattern.matcher(info.packageName).find())
					{
						if(findFirstMatch)
						{
							return info.packageName;
						}
						else
						{
							res.append("\n").append(info.packageName);
						}
					}

					// Check if any of app components matched
					if(info.applicationInfo != null && // doesn't worth to check
							(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
									|| ((info.applicationInfo.flags & ApplicationInfo.FLAG_INSTALLED) == ApplicationInfo.FLAG_INSTALLED
									&& (info.applicationInfo.flags & ApplicationInfo.FLAG_IS_DATA_ONLY) != ApplicationInfo.FLAG_IS_DATA_ONLY)))
					{
						try
						{
							// A second query per package is needed because the list was fetched
							// without GET_ACTIVITIES. It runs only for packages flagged installed
							// and not data-only, or for every package before JELLY_BEAN_MR1, where
							// those flags are not checked.
							PackageInfo packageInfo = mgr.getPackageInfo(info.packageName, PackageManager.GET_ACTIVITIES);
							if(packageInfo.activities != null)
							{
								for (ActivityInfo activityInfo : packageInfo.activities)
								{
									if(pattern.matcher(activityInfo.name).find())
									{
										if(findFirstMatch)
										{
											return info.packageName + ":" + activityInfo.name;
										}
										else
										{
											res.append("\n\t").append(activityInfo.name);
										}
									}
								}
							}
						}
						catch (PackageManager.NameNotFoundException  e)
						{
						}
						catch (RuntimeException e) // skip packages whose components can't be read
						{
						}
					}
				}
			}
			catch(Throwable e )
			{
				// Any other failure stops the scan, and whatever was collected so far is still
				// returned.
				Log.e(LOG_TAG, "Error while checking packages: " + e);
			}
		}
		else
		{
			Log.e(LOG_TAG, "findMatchedPackages: app context not ready");
		}
		// Empty when nothing matched or when the activity was not yet set.
		return res.toString();
	}

	public static void showEULADialog(String title, String textAccept, String textDecline, String linkName, String linkText, String linkURL, String resultURL)
	{
		sm_activity.showEULA(title, textAccept, textDecline, linkName, linkText, linkURL, resultURL);
	}

	public static void tryToShowRateWindow()
	{
		sm_activity.tryToShowRateWindow();
	}

}

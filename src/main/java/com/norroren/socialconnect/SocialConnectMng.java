/*
 * Connects the native game engine to the Facebook and VK wrappers. A single instance holds the
 * application, activity, GameView and the two wrappers; a wrapper exists only when its boolean
 * resource flag is true. Activity lifecycle events go to each wrapper that exists. Requests carry
 * an int network type, which ProfileType maps to one wrapper; the request is dropped when that
 * wrapper is absent or the type is not handled. Wrappers report back through the social*Callback
 * methods, which pass results to native code. onCreateApplication must run before
 * initSocialNetworks, or initSocialNetworks does nothing.
 */
package com.norroren.socialconnect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.norroren.GameView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SocialConnectMng {
	/**
	 * Created on the first call to instance(); every later call returns this same object.
	 */
	private static SocialConnectMng mInstance = null;
	private final static String LOG_TAG = "SocialConnectMng";

	private Application 		mApplication = null;
	private Activity    		mActivity = null;
	private GameView 			mNativeCaller = null;
	private FacebookSC 			mFacebook = null;
	private VkSC 				mVk = null;


	/**
	 * Declared native, so their bodies come from the loaded native library; calling one before
	 * that library is loaded throws UnsatisfiedLinkError.
	 */
	private native void 		nativeOnSocialWakeUp(boolean success, String data);
	private native void 		nativeOnSocialLogin(int resultType, String data);
	private native void 		nativeOnSocialLogout();
	private native void 		nativeOnSocialAccessTokenChanged(String userToken, int socialType);
	private native void 		nativeOnSocialUserName(boolean success, String name);
	private native void 		nativeOnSocialUserAvatarUrl(boolean success, String url, String userId);
	private native void         nativeOnSocialFriendList(boolean success, String[] idList, String[] nameList, String[] pictureUrlList);
	private native void         nativeOnSocialFriendInviteList(boolean success, String[] idList, String[] nameList, String[] pictureUrlList);
	private native void         nativeOnSocialShare(boolean success);
	private native void         nativeOnSocialSendAppRequest(boolean success, String[] idList);

	/**
	 * Private, so instance() is the only way to obtain the manager.
	 */
	private SocialConnectMng () {

	}

	public static SocialConnectMng instance() {
		if (mInstance == null) {
			mInstance = new SocialConnectMng();
		}
		return mInstance;
	}

	public void onCreateApplication (Application application) {
		this.mApplication = application;
	}

	/**
	 * Each call builds new wrappers for the enabled networks and replaces any held before; a
	 * network whose flag is missing or false keeps its previous field value.
	 */
	public void initSocialNetworks () {
		if(this.mApplication != null) {
			boolean shouldSendStatistics = false;
			Context ctx = this.mApplication.getApplicationContext();
			Resources res = ctx.getResources();
			// getIdentifier returns 0 when the resource does not exist, so a missing flag leaves
			// shouldSendStatistics false.
			int id = res.getIdentifier("ShouldSendMarketingStatistics", "bool", ctx.getPackageName());
			if (id != 0) {
				shouldSendStatistics = this.mApplication.getApplicationContext().getResources().getBoolean(id);
			}
			id = res.getIdentifier("facebook_enabled", "bool", ctx.getPackageName());
			// The && short-circuits, so getBoolean runs only once the identifier is known to
			// exist.
			if (id != 0 && this.mApplication.getApplicationContext().getResources().getBoolean(id)) {
				this.mFacebook = new FacebookSC();
				// The same shouldSendStatistics value is passed to every network that gets created.
				this.mFacebook.onCreateApplication(this.mApplication, shouldSendStatistics);
			}
			id = res.getIdentifier("vk_enabled", "bool", ctx.getPackageName());
			if (id != 0 && this.mApplication.getApplicationContext().getResources().getBoolean(id)) {
				this.mVk = new VkSC();
				this.mVk.onCreateApplication(this.mApplication, shouldSendStatistics);
			}
			// The engine asks for the networks from its running GameView, after the activity was
			// created and resumed: the new networks get that start here.
			if (this.mActivity != null) {
				SetActivity(this.mActivity);
				// No saved state is available here, so the wrappers get a null Bundle.
				onCreate(null);
				onResume();
			}
		}
	}

	/**
	 * Only networks that already exist get the activity; initSocialNetworks hands it to the ones
	 * it creates later.
	 */
	public void SetActivity(Activity activity) {
		this.mActivity = activity;
		if (this.mFacebook != null) {
			this.mFacebook.onSetActivity(activity);
		}
		if (this.mVk != null) {
			this.mVk.onSetActivity(activity);
		}
	}

	public void SetNativeCaller(GameView nativeCaller) {
		this.mNativeCaller = nativeCaller;
	}
	
	 public FacebookSC GetFacebookSC() {
		 return mFacebook;
	 }

	public VkSC GetVkSC() {
		return mVk;
	}

	public Application GetApplication() {
		return mApplication;
	}

	public Activity GetActivity() {
		return mActivity;
	}

	public GameView GetNativeCaller() {
		return mNativeCaller;
	}

	/**
	 * Each lifecycle method forwards to Facebook first, then VK, and skips any wrapper that was
	 * not created.
	 */
	public void onCreate(Bundle savedInstanceState) {
		if (mFacebook != null) mFacebook.onCreate(savedInstanceState);
		if (mVk != null) mVk.onCreate(savedInstanceState);
	}

	public void onStart() {
		if(this.mFacebook != null) this.mFacebook.onStart();
		if (mVk != null) mVk.onStart();
	}

	public void onResume() {
		if(this.mFacebook != null) this.mFacebook.onResume();
		if(this.mVk != null) this.mVk.onResume();
	}

	public void onPause() {
		if(this.mFacebook != null) this.mFacebook.onPause();
		if(this.mVk != null) this.mVk.onPause();
	}

	public void onStop() {
		if(this.mFacebook != null) this.mFacebook.onStop();
		if(this.mVk != null) this.mVk.onStop();
	}

	public void onDestroy() {
		if(this.mFacebook != null) this.mFacebook.onDestroy();
		if(this.mVk != null) this.mVk.onDestroy();
	}

	/**
	 * Every existing wrapper receives every result, whatever the requestCode.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(this.mFacebook != null) this.mFacebook.onActivityResult(requestCode, resultCode, data);
		if(this.mVk != null) this.mVk.onActivityResult(requestCode, resultCode, data);
	}

	public void onSaveInstanceState(Bundle outState) {
		if(this.mFacebook != null) this.mFacebook.onSaveInstanceState(outState);
		if(this.mVk != null) this.mVk.onSaveInstanceState(outState);
	}

	public void WakeUp(int type) {
		// An unknown int maps to DEFAULT, which matches no case, so the call is ignored. For
		// example, type 2 gives VK and reaches mVk.WakeUp(), while type 7 gives DEFAULT and does
		// nothing. ODNOKLASSNIKI and TWITTER are also ignored.
		final ProfileType eType = ProfileType.getValue(type);
		switch (eType) {
		case  FACEBOOK:
			if( this.mFacebook != null) this.mFacebook.WakeUp();
			break;
		case VK:
			if (this.mVk != null) this.mVk.WakeUp();
			break;
		}
	}

	/**
	 * Only Facebook can supply a user id; VK, other types and a missing wrapper all give "".
	 */
	public String getUserId (int type) {
		final ProfileType eType = ProfileType.getValue(type);
		switch (eType) {
			case FACEBOOK:
				if( this.mFacebook != null) return this.mFacebook.getUserId();
				break;
		}
		return "";
	}

	public void Login(int type) {
		final ProfileType eType = ProfileType.getValue(type);
		switch (eType) {
		case FACEBOOK:
			if( this.mFacebook != null) this.mFacebook.Login();
			break;
		case VK:
			if (this.mVk != null) this.mVk.Login();
			break;
		}
	}

	public void Logout(int type) {
		final ProfileType eType = ProfileType.getValue(type);
		switch (eType) {
		case  FACEBOOK:
			if( this.mFacebook != null) {
				this.mFacebook.Logout();
			}
			break;
		case VK:
			if (this.mVk != null) this.mVk.Logout();
			break;
		}
	}

	/**
	 * Returns "" when the wrapper is missing or the type has no case, so callers cannot tell an
	 * absent network from an empty token.
	 */
	public String GetAccessToken (int type) {
		final ProfileType eType = ProfileType.getValue(type);
		switch (eType) {
		case FACEBOOK:
			if( this.mFacebook != null) return this.mFacebook.GetAccessToken();
			break;
		case VK:
			if (this.mVk != null) return this.mVk.GetAccessToken();
			break;
		}
		return "";
	}
	
	public String GetSecret (int type) {
		final ProfileType eType = ProfileType.getValue(type);
		switch (eType) {
		case  FACEBOOK:
			break;
		}
		return "";
	}
	
	public void GetUserName(int type) {
		final ProfileType eType = ProfileType.getValue(type);
		switch (eType) {
		case FACEBOOK:
			if( this.mFacebook != null) this.mFacebook.GetUserName();
			break;
		case VK:
			if (this.mVk != null) this.mVk.GetUserName();
			break;
		}
	}
	
	public void GetFriendList(int type) {
		final ProfileType eType = ProfileType.getValue(type);
		switch (eType) {
		case FACEBOOK:
			if( this.mFacebook != null) this.mFacebook.GetFriendList();
			break;
		case VK:
			// VK serves both friend requests through one method: false here asks for the plain
			// friend list.
			if (this.mVk != null) this.mVk.GetFriendList(false);
			break;
		}
	}

	public void GetFriendInviteList(int type){
		final ProfileType eType = ProfileType.getValue(type);
		switch (eType) {
			case FACEBOOK:
				if( this.mFacebook != null) this.mFacebook.GetFriendInviteList();
				break;
			case VK:
				// true selects the invite list from the same VK method.
				if (this.mVk != null) this.mVk.GetFriendList(true);
				break;
		}
	}

	public void Share(String link, String linkName, String description, String picture, int type) {
		final ProfileType eType = ProfileType.getValue(type);
		switch (eType) {
		case FACEBOOK:
			if( this.mFacebook != null) this.mFacebook.Share(link, linkName, description, picture);
			break;
		case VK:
			if (this.mVk != null) this.mVk.Share(link, linkName, description, picture);
			break;
		}
	}

	public void SendAppRequest(String[] ids, String message, String title, int type, boolean checkFriend) {
		final ProfileType eType = ProfileType.getValue(type);
		switch (eType) {
			case FACEBOOK:
				if( this.mFacebook != null) this.mFacebook.SendAppRequest(ids, message, title, checkFriend);
				break;
			case VK:
				// VK receives only the first id and the message; title and checkFriend are not
				// passed. ids must hold at least one element, or this line throws
				// ArrayIndexOutOfBoundsException.
				if (this.mVk != null) this.mVk.SendAppRequest(ids[0], message);
				break;
		}
	}
	
	public void socialWakeUpCallback(boolean success, String data) {
		nativeOnSocialWakeUp(success, data);
	}
	
	public void socialLoginCallback(SocialLoginResult result, String data) {
		// The enum is sent to native code as its int value: FAILED 0, SUCCEEDED 1, CANCELED 2.
		nativeOnSocialLogin(result.getValue(), data);
	}
	
	public void socialLogoutCallback() {
		nativeOnSocialLogout();
	}
	
	public void socialAccessTokenChangedCallback(String userToken, int socialType) {
		// Also catches UnsatisfiedLinkError, so a token change reported before the native library
		// is loaded is logged and sent to Crashlytics instead of propagating.
		try {
			nativeOnSocialAccessTokenChanged(userToken, socialType);
   	 }
		catch (RuntimeException | UnsatisfiedLinkError error) {
			FirebaseCrashlytics.getInstance().recordException(error);
			Log.e(LOG_TAG, "c++ lib not loaded before " + error.getLocalizedMessage());
    }
	}
	
	public void socialUserNameCallback(boolean success, String data) {
		// Only RuntimeException is caught here; an UnsatisfiedLinkError is an Error and still
		// reaches the caller.
		try {
			nativeOnSocialUserName(success, data);
	  	 }
		catch (RuntimeException error) {
			Log.e(LOG_TAG, error.toString());
			FirebaseCrashlytics.getInstance().recordException(error);
	   }
	}

	public void socialUserAvatarUrlCallback(boolean success, String url, String userId) {
		// This callback and the ones below have no try block, so any exception from the native
		// call propagates to whichever wrapper invoked it.
		nativeOnSocialUserAvatarUrl(success, url, userId);
	}
	
	public void socialFriendListCallback(boolean success, String[] idList, String[] nameList, String[] pictureUrlList)
	{
		nativeOnSocialFriendList(success, idList, nameList, pictureUrlList);
	}

	public void socialFriendInviteListCallback(boolean success, String[] idList, String[] nameList, String[] pictureUrlList)
	{
		nativeOnSocialFriendInviteList(success, idList, nameList, pictureUrlList);
	}

	public void socialShareCallback(boolean success) {
		nativeOnSocialShare(success);
	}

	public void socialSendAppRequestCallback(boolean success, String[] idList) {
		nativeOnSocialSendAppRequest(success, idList);
	}

	// Twitter is not supported; this does nothing.
	public void GetTwitterAvatar(String id) {
	}

	/**
	 * The numbers are the int type codes that the public request methods accept.
	 */
	enum ProfileType {
		DEFAULT(0),
		FACEBOOK(1),
		VK(2),
		ODNOKLASSNIKI(3),
		TWITTER(4);

		private int value;

		ProfileType(int val) {
			this.value = val;
		}

		public int getValue() {
			return this.value;
		}

		public boolean compare(int otherValue) {
			return this.value == otherValue;
		}

		/**
		 * Searches values() linearly for a matching code and falls back to DEFAULT. For example, 3
		 * gives ODNOKLASSNIKI and -1 gives DEFAULT.
		 */
		public static ProfileType getValue(int i) {
			ProfileType[] values = ProfileType.values();
			for (int j = 0; j < values.length; j++) {
				if (values[j].compare(i)) {
					return values[j];
				}
			}
			return ProfileType.DEFAULT;
		}
	}

	/**
	 * The codes are the ints passed to nativeOnSocialLogin.
	 */
	enum SocialLoginResult {
		FAILED(0),
		SUCCEEDED(1),
		CANCELED(2);

		private int value;

		SocialLoginResult(int val) {
			this.value = val;
		}

		public int getValue() {
			return this.value;
		}

		public boolean compare(int otherValue) {
			return this.value == otherValue;
		}

		/**
		 * Unknown codes fall back to FAILED. For example, 2 gives CANCELED and 9 gives FAILED.
		 */
		public static SocialLoginResult getValue(int i) {
			SocialLoginResult[] values = SocialLoginResult.values();
			for (SocialLoginResult val: values) {
				if (val.compare(i)) {
					return val;
				}
			}
			return SocialLoginResult.FAILED;
		}
	}
}

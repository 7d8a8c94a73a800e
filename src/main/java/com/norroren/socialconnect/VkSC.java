/*
 * Connects the app's social layer to the VK SDK. Each public operation starts an asynchronous VK
 * request and reports the outcome either through SocialConnectMng callbacks or, for group checks,
 * through native methods. A token tracker started in the constructor forwards every token change
 * to the manager on the main thread. Login only opens the VK login screen; its result comes back
 * through onActivityResult, which turns it into a login callback. Friend lists can first fetch the
 * users of this app so they can be left out, and group membership answers are kept per group id in
 * a map that later checks read.
 */
package com.norroren.socialconnect;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VkSC extends SocialConnectInstance {

    private static final String LOG_TAG = "VkSC";

    /**
     * Held in a field so the tracker started in the constructor stays referenced for the life of
     * this object.
     */
    private VKAccessTokenTracker mVkAccessTokenTracker;

    /**
     * Last known membership per group id, written after every isMember response; a failed or
     * unparsable response is stored as false.
     */
    private Map<String, Boolean> requestedGroups = new HashMap<>();

    /**
     * Permission scope passed to VKSdk.login when Login opens the VK login screen.
     */
    private static final String[] SCOPE = new String[] {
            "notify",
            "offline",
            "friends",
            "wall",
            "photos",
            "groups",
    };

    public VkSC() {

        mVkAccessTokenTracker = new VKAccessTokenTracker() {
            @Override
            public void onVKAccessTokenChanged(final VKAccessToken oldToken, final VKAccessToken newToken) {
                // The forwarding is posted to the main looper, so the manager callback runs on the
                // main thread whatever thread reports the change.
                final Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Log.d(LOG_TAG, "VK token changed from: " + oldToken + " to: " + newToken);
                        // A null token, or a token whose string is null, is reported as an empty
                        // string rather than null, tagged with the VK profile type value.
                        SocialConnectMng.instance().socialAccessTokenChangedCallback(newToken != null && newToken.accessToken != null ? newToken.accessToken : "", SocialConnectMng.ProfileType.VK.getValue());
                    }
                });
            }
        };

        // Tracking starts as soon as the object is built, so token changes are forwarded even
        // before any login call.
        mVkAccessTokenTracker.startTracking();
    }

    @Override
    public void onCreateApplication(Application application, boolean shouldSendStatistics) {
        VKSdk.initialize(application);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the activity result to the SDK; on success the manager gets the VK user id, and
        // on error it gets FAILED with an empty id.
        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                Log.d(LOG_TAG, "VK login success: " + res);
                SocialConnectMng.instance().socialLoginCallback(SocialConnectMng.SocialLoginResult.SUCCEEDED, res.userId);
            }

            @Override
            public void onError(VKError error) {
                Log.d(LOG_TAG, "VK login error: " + error);
                SocialConnectMng.instance().socialLoginCallback(SocialConnectMng.SocialLoginResult.FAILED, "");
            }
        });
    }

    @Override
    public void onSetActivity(Activity mainActivity) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    /** Set just before WakeUp runs again after a temporary error, so that run is not retried. */
    private boolean mWakeUpRetry = false;

    /**
     * Restores a saved VK session. LoggedIn reports success with the current user id, Pending
     * reports nothing and waits, and any other state reports failure.
     */
    public void WakeUp() {
        Log.d(LOG_TAG, "VK process wakeUp");
        // The flag is copied into a local and cleared at once, so the error callback below sees
        // this run's retry state while the field is already reset for the next run.
        final boolean isRetry = mWakeUpRetry;
        mWakeUpRetry = false;

        VKSdk.wakeUpSession(GetApplication(), new VKCallback<VKSdk.LoginState>() {
            @Override
            public void onResult(VKSdk.LoginState res) {
                Log.d(LOG_TAG, "VK wakeUp session result: " + res);

                if (res.equals(VKSdk.LoginState.LoggedIn)) {
                    SocialConnectMng.instance().socialWakeUpCallback(true, VKAccessToken.currentToken().userId);
                } else if (!res.equals(VKSdk.LoginState.Pending)) {
                    // If user is pending, then we should wait some response. Otherwise, user isn't logged in.
                    SocialConnectMng.instance().socialWakeUpCallback(false, "");
                }
            }

            @Override
            public void onError(VKError res) {
                Log.d(LOG_TAG, "VK wakeUp session error: " + res);

                // These API errors end the session; any other error is retried once
                if (isRetry || res.errorCode == VKError.VK_API_ERROR
                        && (res.apiError.errorCode == 1 || res.apiError.errorCode == 6 || res.apiError.errorCode == 9 || res.apiError.errorCode == 10)
                ) {
                    SocialConnectMng.instance().socialWakeUpCallback(false, "");
                } else {
                    Log.d(LOG_TAG, "VK - This error looks like temporary, retrying");
                    // The retry is a fresh wakeUpSession call made at once, with no delay; an
                    // error in it ends the wake-up as failed.
                    mWakeUpRetry = true;
                    WakeUp();
                }
            }
        });
    }

    public void Login() {
        Log.d(LOG_TAG, "VK process login");

        // Returns without waiting; the outcome reaches the manager later through onActivityResult.
        VKSdk.login(GetActivity(), SCOPE);
    }

    public void Logout() {
        Log.d(LOG_TAG, "VK logout");

        VKSdk.logout();

        // The logout callback is sent straight after the SDK call, with no VK response awaited.
        SocialConnectMng.instance().socialLogoutCallback();
    }

    /**
     * Never returns null: no current token, or a token without a string, yields an empty string.
     */
    public String GetAccessToken() {
        VKAccessToken token = VKAccessToken.currentToken();
        String accessToken = (token != null ? token.accessToken : null);
        return accessToken == null ? "" : accessToken;
    }

    public void GetUserName() {
        Log.d(LOG_TAG, "VK process getUserName");

        // Only the first element of the response array is read, which is the logged-in user when
        // no user id is passed.
        VKApi.users().get(VKParameters.from("fields", "first_name,last_name")).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Log.d(LOG_TAG, "VK getUserName response: " + response.responseString);

                try {
                    JSONArray responses  = response.json.getJSONArray("response");
                    JSONObject info = responses.getJSONObject(0);

                    String firstName = info.has("first_name") ? info.getString("first_name") : "";
                    String lastName  = info.has("last_name") ? info.getString("last_name") : "";
                    // Missing fields become empty strings, so a user with only a first name "Anna"
                    // gets "Anna " with a trailing space, and one with neither gets a single
                    // space.
                    String fullName  = firstName + " " + lastName;

                    SocialConnectMng.instance().socialUserNameCallback(true, fullName);
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "VK getUserName parse error: " + e);
                    SocialConnectMng.instance().socialUserNameCallback(false, "");
                }
            }

            @Override
            public void onError(VKError error) {
                Log.e(LOG_TAG, "VK getUserName error: " + error);
                SocialConnectMng.instance().socialUserNameCallback(false, "");
            }
        });
    }

    /**
     * With true, the users of this app are fetched first and removed from the friend list, and the
     * result goes to the invite-list callback; with false, the full friend list goes to the
     * friend-list callback.
     */
    public void GetFriendList(boolean includeInAppUsers) {
        Log.d(LOG_TAG, "VK process getFriendList. includeInAppUsers==" + includeInAppUsers);

        if (includeInAppUsers) {
            Log.d(LOG_TAG, "VK process getAppUsers");

            VKApi.friends().getAppUsers(VKParameters.from()).executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    Log.d(LOG_TAG, "VK getAppUsers response: " + response.responseString);

                    try {
                        // Ids are kept as strings so they can be matched against the string ids
                        // read from the friend list; the set drops duplicates.
                        Set<String> excludedUsers = new TreeSet<>();

                        JSONArray users = response.json.getJSONArray("response");

                        for (int i = 0; i < users.length(); i++) {
                            // getString turns a numeric array element into its text form, for
                            // example 12345 becomes "12345", which matches how the friend id is
                            // read later.
                            excludedUsers.add(users.getString(i));
                        }

                        ProcessGetFriendList(true, excludedUsers);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "VK getAppUsers parse error: " + e);
                        if (!includeInAppUsers) {
                            SocialConnectMng.instance().socialFriendListCallback(false, new String[0], new String[0], new String[0]);
                        } else {
                            SocialConnectMng.instance().socialFriendInviteListCallback(false, new String[0], new String[0], new String[0]);
                        }
                    }
                }

                @Override
                public void onError(VKError error) {
                    Log.e(LOG_TAG, "VK getAppUsers error: " + error);

                    if (!includeInAppUsers) {
                        SocialConnectMng.instance().socialFriendListCallback(false, new String[0], new String[0], new String[0]);
                    } else {
                        SocialConnectMng.instance().socialFriendInviteListCallback(false, new String[0], new String[0], new String[0]);
                    }
                }
            });
        } else {
            ProcessGetFriendList(false, null);
        }
    }

    /**
     * With isGetFriendInviteList true, the result goes to the invite-list callback; excludedUsers
     * may be null, which means no friend is skipped.
     */
    private void ProcessGetFriendList(final boolean isGetFriendInviteList, final Set<String> excludedUsers) {
        Log.d(LOG_TAG, "VK process getFriendList");

        VKApi.friends().get(VKParameters.from("fields", "id,first_name,last_name,photo_200,photo_100")).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Log.d(LOG_TAG, "VK getFriendList response: " + response.responseString);

                try {
                    List<String> ids = new ArrayList<>();
                    List<String> names = new ArrayList<>();
                    List<String> photos = new ArrayList<>();

                    JSONObject responseObj  = response.json.getJSONObject("response");
                    JSONArray items = responseObj.getJSONArray("items");

                    for (int i = 0; i < items.length(); i++) {
                        JSONObject info = items.getJSONObject(i);

                        // A friend entry without an id throws, which fails the whole list rather
                        // than skipping that one entry.
                        String id = info.getString("id");

                        if (excludedUsers != null && excludedUsers.contains(id)) {
                            continue;
                        }

                        String firstName = info.has("first_name") ? info.getString("first_name") : "";
                        String lastName  = info.has("last_name") ? info.getString("last_name") : "";
                        String fullName  = firstName + " " + lastName;

                        String photo200  = info.has("photo_200") ? info.getString("photo_200") : "";
                        // The larger photo wins: with photo_200 empty or missing and photo_100
                        // present, photo_100 is used; with both absent the photo is an empty
                        // string.
                        String photo    = photo200.isEmpty() ? (info.has("photo_100") ? info.getString("photo_100") : "") : photo200;

                        ids.add(id);
                        names.add(fullName);
                        photos.add(photo);
                    }

                    // The three arrays are parallel: index i in each describes the same friend,
                    // and excluded users leave no gaps.
                    String[] arrayOfIds = ids.toArray(new String[ids.size()]);
                    String[] arrayOfNames = names.toArray(new String[names.size()]);
                    String[] arrayOfPhotoUrls = photos.toArray(new String[photos.size()]);

                    if (!isGetFriendInviteList) {
                        SocialConnectMng.instance().socialFriendListCallback(true, arrayOfIds, arrayOfNames, arrayOfPhotoUrls);
                    } else {
                        SocialConnectMng.instance().socialFriendInviteListCallback(true, arrayOfIds, arrayOfNames, arrayOfPhotoUrls);
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "VK getFriendList parse error: " + e);

                    if (!isGetFriendInviteList) {
                        SocialConnectMng.instance().socialFriendListCallback(false, new String[0], new String[0], new String[0]);
                    } else {
                        SocialConnectMng.instance().socialFriendInviteListCallback(false, new String[0], new String[0], new String[0]);
                    }
                }
            }

            @Override
            public void onError(VKError error) {
                Log.e(LOG_TAG, "VK getFriendList error: " + error);

                if (!isGetFriendInviteList) {
                    SocialConnectMng.instance().socialFriendListCallback(false, new String[0], new String[0], new String[0]);
                } else {
                    SocialConnectMng.instance().socialFriendInviteListCallback(false, new String[0], new String[0], new String[0]);
                }
            }
        });
    }

    /**
     * Shows the VK share dialog with text, link and an optional image. Without a FragmentActivity
     * it returns with no share callback at all.
     */
    public void Share(final String link, final String text, String imageUrl, final String linkTitle) {
        Log.d(LOG_TAG, "VK process share");

        final Activity activity = GetActivity();
        if (!(activity instanceof FragmentActivity)) {
            Log.e(LOG_TAG, "VK share error: activity not instanceof FragmentActivity");
            return;
        }

        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        // The image is downloaded on the calling thread before the dialog is built, so this call
        // blocks until the download ends or fails.
        final Bitmap imageBitmap = GetBitmapForShare(imageUrl);

        // When the image cannot be loaded, the share still goes ahead with only the text and link.
        VKUploadImage[] photos = imageBitmap != null ? new VKUploadImage[]{
                new VKUploadImage(imageBitmap, VKImageParameters.pngImage())
        } : null;

        VKShareDialog dialog = new VKShareDialog();
        dialog.setText(text);
        dialog.setAttachmentLink(link, linkTitle);
        if (photos != null) {
            dialog.setAttachmentImages(photos);
        }
        dialog.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
            @Override
            public void onVkShareComplete(int postId) {
                Log.d(LOG_TAG, "VK share complete. postId: " + postId);
                // Each of the three listener paths recycles the bitmap before reporting, so the
                // bitmap is unusable once the dialog has finished.
                RecycleShareBitmap(imageBitmap);

                SocialConnectMng.instance().socialShareCallback(true);
            }

            @Override
            public void onVkShareCancel() {
                Log.d(LOG_TAG, "VK share cancel");
                RecycleShareBitmap(imageBitmap);

                SocialConnectMng.instance().socialShareCallback(false);
            }

            @Override
            public void onVkShareError(VKError error) {
                Log.e(LOG_TAG, "VK share error: "  + error);
                RecycleShareBitmap(imageBitmap);

                SocialConnectMng.instance().socialShareCallback(false);
            }
        });
        dialog.show(fragmentActivity.getSupportFragmentManager(), "VK_SHARE_DIALOG");
    }

    /**
     * Returns null when opening or reading the URL throws IOException, or when the stream cannot
     * be decoded into a bitmap; try-with-resources closes the stream either way.
     */
    private Bitmap GetBitmapForShare(String imageUrl) {
        Bitmap imageBitmap = null;

        try {
            URL url = new URL(imageUrl);
            try (InputStream input = url.openConnection().getInputStream()) {
                imageBitmap = BitmapFactory.decodeStream(input);
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "VK load bitmap for share error: " + e);
        }

        return imageBitmap;
    }

    /**
     * Accepts null so listeners can call it whether or not an image was attached.
     */
    private void RecycleShareBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public void IsGroupJoined(final String groupId) {
        Log.d(LOG_TAG, "VK process isGroupJoined");

        // A cached answer is reported at once, and the query below still runs, so a second native
        // callback follows with the fresh value.
        if (requestedGroups.containsKey(groupId)) {
            nativeOnIsVkGroupJoined(groupId, requestedGroups.get(groupId));
        }

        VKAccessToken token = VKAccessToken.currentToken();
        String userId = token != null ? token.userId : null;
        // Without a logged-in user the check fails immediately, and the cache is left unchanged.
        if (userId == null) {
            Log.e(LOG_TAG, "VK isGroupJoined error. Token is null");
            nativeOnIsVkGroupJoined(groupId, false);
            return;
        }

        VKApi.groups().isMember(VKParameters.from("group_id", groupId, "user_id", userId)).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Log.d(LOG_TAG, "VK isGroupJoined response: " + response.responseString);

                try {
                    // A response of 1 counts as joined and any other number as not joined; the
                    // cache is updated before native code is told.
                    requestedGroups.put(groupId, response.json.getLong("response") == 1);
                    nativeOnIsVkGroupJoined(groupId, response.json.getLong("response") == 1);
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "VK isGroupJoined parse error: " + e);

                    // Parse failures are cached as not joined, so the next call reports false
                    // first until a fresh answer arrives.
                    requestedGroups.put(groupId, false);
                    nativeOnIsVkGroupJoined(groupId, false);
                }
            }

            @Override
            public void onError(VKError error) {
                Log.e(LOG_TAG, "VK isGroupJoined error: " + error);

                requestedGroups.put(groupId, false);
                nativeOnIsVkGroupJoined(groupId, false);
            }
        });
    }

    public void GroupJoin(final String groupId) {
        Log.d(LOG_TAG, "VK process joinGroup");

        VKApi.groups().join(VKParameters.from("group_id", groupId)).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Log.d(LOG_TAG, "VK joinGroup response: " + response.responseString);

                try {
                    // Only a response value of exactly 1 counts as a successful join; any other
                    // value or a parse error reports false.
                    nativeOnVkGroupJoin(response.json.getLong("response") == 1);
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "VK joinGroup parse error: " + e);
                    nativeOnVkGroupJoin(false);
                }
            }

            @Override
            public void onError(VKError error) {
                Log.e(LOG_TAG, "VK joinGroup error: " + error);
                nativeOnVkGroupJoin(false);
            }
        });
    }

    public void SendAppRequest(final String userId, final String text) {
        Log.d(LOG_TAG, "VK process apps.sendRequest");

        // Uses the raw API method name with type "invite", sent to a single user id.
        new VKRequest("apps.sendRequest", VKParameters.from("user_id", userId, "text", text, "type", "invite")).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Log.d(LOG_TAG, "VK apps.sendRequest response: " + response.responseString);

                // The response body is not read; success is reported with an empty list of user
                // ids.
                String[] sentUserIds = new String[0];
                SocialConnectMng.instance().socialSendAppRequestCallback(true, sentUserIds);
            }

            @Override
            public void onError(VKError error) {
                Log.e(LOG_TAG, "VK apps.sendRequest error: " + error);

                String[] sentUserIds = new String[0];
                SocialConnectMng.instance().socialSendAppRequestCallback(false, sentUserIds);
            }
        });
    }

    /**
     * Group results go straight to native code rather than through SocialConnectMng.
     */
    private native void nativeOnVkGroupJoin(boolean success);

    private native void nativeOnIsVkGroupJoined(String groupId, boolean joined);

    private native void nativeOnIsInstallFromVk(boolean link);
}

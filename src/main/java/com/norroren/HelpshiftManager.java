/*
 * Wraps the Helpshift support SDK behind a lazily created singleton whose constructor registers
 * the instance with native code. Initialize reads three credentials from string resources and
 * installs the SDK only if all are present. Only that path creates the InternalHandler, so every
 * later public call just logs if it was skipped. Each screen-opening path clears the per-user
 * fields and asks native code to refill them, then applies the language, logs the user in, replays
 * breadcrumbs and opens the screen with a freshly built ApiConfig. Unread counts go back to native
 * code through the static callback, either from the handler's message or from the Delegate.
 */
package com.norroren;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.InstallConfig;
import com.helpshift.conversation.activeconversation.model.ActionType;
import com.helpshift.delegate.AuthenticationFailureReason;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class HelpshiftManager {

    /**
     * Static, so the main-looper handler and the Delegate can report counts without holding an
     * instance.
     */
    public static native void nativeHsManagerCountRequestCallback(int count);
    public native void nativeHsManagerSetJniObject();

    /**
     * Created by the first instance() call. That call also runs nativeHsManagerSetJniObject, so
     * the native library has to be loaded by then.
     */
    private static HelpshiftManager sm_instance = null;
    private InternalHandler m_handler = null;

    private static final String sm_tag = "[HelpshiftManager]";

    private HelpshiftManager() {
        nativeHsManagerSetJniObject();
    }

    public static HelpshiftManager instance() {
        if (sm_instance == null) {
            sm_instance = new HelpshiftManager();
            Log.i(sm_tag, "instance has been created");
        }
        return sm_instance;
    }

    /**
     * The resource is looked up by name when this runs. A missing resource gives an empty string,
     * which Initialize treats as not configured.
     */
    private static String getStringResource(Activity pActivity, String name) {
        Resources resources = pActivity.getResources();
        int nameResourceID = resources.getIdentifier(name, "string", pActivity.getPackageName());
        if (nameResourceID != 0) {
            return resources.getString(nameResourceID);
        } else {
            Log.w(sm_tag, "resource '" + name + "' not found");
            return "";
        }
    }

    public void Initialize(Activity pActivity) {
        String apiKey = getStringResource(pActivity, "helpshift_api_key");
        String domainName = getStringResource(pActivity, "helpshift_domain_name");
        String appId = getStringResource(pActivity, "helpshift_app_id");

        // If any of the three values is empty, nothing is installed and m_handler stays null.
        if (!apiKey.isEmpty() && !domainName.isEmpty() && !appId.isEmpty()) {
            InstallConfig config =
                    new InstallConfig.Builder().setEnableLogging(true)
                            .setEnableInboxPolling(false).build();

            Core.init(Support.getInstance());
            try {
                // An install failure is only logged; the handler and delegate are still set up
                // after it.
                Core.install(pActivity.getApplication(), apiKey, domainName, appId, config);
            } catch (InstallException e) {
                Log.w(sm_tag, "invalid install credentials : ", e);
            }

            m_handler = new InternalHandler(pActivity);

            Support.setDelegate(new Delegate());
        }
    }

    public static class DeepLinkActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Intent intent = getIntent();
            Uri data = intent.getData();
            if (data != null) {
                // Forwards the URI to the singleton and closes this activity once an intent with
                // data has been handled.
                HelpshiftManager.instance().handleDeepLink(data, this);
                finish();
            }
        }
    }

    public void handleDeepLink(Uri deepLink, final Activity pActivity) {
        if (m_handler != null) {
            m_handler.HandleDeepLink(deepLink, pActivity);
        } else {
            Log.w(sm_tag, "handler not initialized");
        }
    }

    public void showFaq() {
        if (m_handler != null) {
            m_handler.ShowFaq();
        } else {
            Log.w(sm_tag, "handler not initialized");
        }
    }

    public void showConversation() {
        Log.d(sm_tag, "show conversation");

        if (m_handler != null) {
            m_handler.ShowConversation();
        } else {
            Log.w(sm_tag, "handler not initialized");
        }
    }

    public void requestUnreadMessagesCount() {
        if (m_handler != null) {
            m_handler.RequestNotificationCount();
        } else {
            Log.w(sm_tag, "handler not initialized");
        }
    }

    private void logOut() {
        Core.logout();
    }

    /**
     * Holds the per-user data for one SDK call. UpdateInfo resets these fields each time before
     * native code is asked to update them.
     */
    private static class InternalHandler {

        private Activity m_activity;
        private Handler m_countHandler;
        private Handler m_failHandler;

        private String m_languageCode = "";
        private String m_userId = "";
        private String m_userName = "";

        private String m_breadCrumbs[] = new String[0];

        private HashMap<String, Object> m_metaData = new HashMap<String, Object>();
        private String m_tags[] = new String[0];
        private HashMap<String, String[]> m_customIssueFields = new HashMap<String, String[]>();

        private boolean m_showConversationInfoScreen = false;
        private int m_enableContactUs = Support.EnableContactUs.NEVER;

        public InternalHandler(Activity pActivity) {
            m_activity = pActivity;

            // Runs on the main looper and expects message.obj to be a Bundle whose "value" entry
            // holds the unread count, which it passes to native code.
            m_countHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    super.handleMessage(message);
                    Bundle bundle = (Bundle) message.obj;
                    int count = bundle.getInt("value");
                    HelpshiftManager.nativeHsManagerCountRequestCallback(count);
                }
            };

            // Failures of the count request get only the default message handling.
            m_failHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    super.handleMessage(message);
                }
            };
        }

        /**
         * The number of path segments decides what opens. Example: a path of /abc opens FAQ
         * section "abc"; /abc/def opens the single FAQ "def"; any other count is only logged.
         */
        public void HandleDeepLink(Uri deepLinkUri, final Activity pActivity) {
            // Get received deep link data.
            List<String> segments = deepLinkUri.getPathSegments();

            // UpdateInfo has to run first, because SetLanguage and Login read the fields it
            // refreshes.
            UpdateInfo();
            SetLanguage();
            Login();

            switch (segments.size()) {
                case 1:
                    LeaveBreadcrumbs();
                    Support.showFAQSection(pActivity, segments.get(0), BuildConfig());
                    break;
                case 2:
                    LeaveBreadcrumbs();
                    Support.showSingleFAQ(pActivity, segments.get(1), BuildConfig());
                    break;
                default:
                    Log.i(sm_tag, "wrapper deep link received: " + deepLinkUri);
                    break;
            }
        }

        public void ShowFaq() {
            Log.i(sm_tag, "handler show faq");

            UpdateInfo();
            SetLanguage();
            Login();
            LeaveBreadcrumbs();
            Support.showFAQs(m_activity, BuildConfig());
        }

        public void ShowConversation() {
            Log.i(sm_tag, "wrapper show conversation");

            UpdateInfo();
            SetLanguage();
            Login();
            LeaveBreadcrumbs();
            Support.showConversation(m_activity, BuildConfig());
        }

        public void RequestNotificationCount() {
            Log.i(sm_tag, "wrapper request notification count");
            Support.getNotificationCount(m_countHandler, m_failHandler);
        }

        public void Login() {
            Log.i(sm_tag, "wrapper login");

            // The user is identified by m_userId, with an empty string as the second builder
            // argument. A name is set only when one was provided.
            HelpshiftUser.Builder userBuilder = new HelpshiftUser.Builder(m_userId, "");

            if (!m_userName.isEmpty()) {
                userBuilder.setName(m_userName);
            }

            Core.login(userBuilder.build());
        }

        /**
         * Everything is cleared before the native refresh, so values from an earlier call do not
         * carry over if native code sets only some of them.
         */
        private void UpdateInfo() {
            m_languageCode = "";
            m_userId = "";
            m_userName = "";

            m_breadCrumbs = new String[0];

            m_metaData = new HashMap<String, Object>();
            m_tags = new String[0];
            m_customIssueFields = new HashMap<String, String[]>();

            nativeHsHandlerUpdateInfo();
        }

        private void SetLanguage() {
            // With an empty code, the SDK's current language is left unchanged.
            if (!m_languageCode.isEmpty()) {
                Core.setSDKLanguage(m_languageCode);
            }
        }

        private void LeaveBreadcrumbs() {
            // The old trail is cleared first, so breadcrumbs do not pile up across repeated
            // openings.
            Support.clearBreadCrumbs();
            for (String breadCrumb : m_breadCrumbs) {
                Support.leaveBreadCrumb(breadCrumb);
            }
        }

        /**
         * Built fresh on each call from whatever the fields hold after the latest UpdateInfo.
         */
        private ApiConfig BuildConfig() {
            return new ApiConfig.Builder()
                    .setCustomMetadata(new Metadata(m_metaData, m_tags))
                    .setCustomIssueFields(m_customIssueFields)
                    .setEnableContactUs(m_enableContactUs)
                    .setShowConversationInfoScreen(m_showConversationInfoScreen)
                    .build();
        }

        private void addMetaData(String metaKey, String metaValue) {
            m_metaData.put(metaKey, metaValue);
        }

        private void addCustomIssueField(
                String customIssueFieldKey, String customIssueFieldValue, String type) {
            // Stored as a two-element array: value first, then type.
            m_customIssueFields.put(customIssueFieldKey, new String[]{customIssueFieldValue, type});
        }

        private native void nativeHsHandlerUpdateInfo();
    }

    /**
     * Only two callbacks do anything. The end of a session logs the user out and asks for a new
     * unread count, and a received notification count is forwarded to native code.
     */
    private static class Delegate implements Support.Delegate {

        /**
         * Called when a new conversation has been started with the given id.
         * @param conversationId the new conversation id
         */
        @Override
        public void newConversationStarted(String conversationId) {
        }

        @Override
        public void sessionBegan() {
        }

        /**
         * Called when Helpshift session has ended.
         */
        @Override
        public void sessionEnded() {
            // Logs out first; the count request then goes through the singleton's handler, so it
            // only logs if Initialize never installed the SDK.
            HelpshiftManager.instance().logOut();
            HelpshiftManager.instance().requestUnreadMessagesCount();
        }

        /**
         * Called when Helpshift UnreadMessagesCount has been requested.
         * @param count unread count
         */
        @Override
        public void didReceiveNotification(int count) {
            HelpshiftManager.nativeHsManagerCountRequestCallback(count);
        }

        /**
         * Called when User has replied to a Conversation.
         * @param newMessage message body
         */
        @Override
        public void userRepliedToConversation(String newMessage) {
        }

        /**
         * Called when User has completed the Customer Satisfaction Survey form.
         * @param rating CSAT rating
         * @param feedback CSAT feedback
         */
        @Override
        public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback) {
        }

        /**
         * Called when a user interacts with an in-bound conversation action
         * @param actionType The type of action the user interacted with.
         * @param data JSON-serialized data, interpretation based on action type.
         */
        @Override
        public void userClickOnAction(ActionType actionType, String data) {
        }

        /**
         * Called when Helpshift conversation has been closed.
         */
        @Override
        public void conversationEnded() {
        }

        /**
         * Called user clicks on an attachment and attachment starts downloading. The attachment
         * location will be a file uri, and the client app might need to use a provider to display
         * the attachment.
         *
         * @param fileUri uri of the file that needs to be displayed
         */
        @Override
        public void displayAttachmentFile(Uri fileUri) {

        }

        /**
         * Called user clicks on an attachment and attachment starts downloading.
         *
         * @param downloadedFile file that is being downloaded. The
         *                       file format varies based on the attachment type.
         */
        @Override
        public void displayAttachmentFile(File downloadedFile) {

        }

        /**
         * Called when auth-token in identifyUser is invalid
         *
         * @param reason errors code for the type of failure.
         */
        @Override
        public void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason) {

        }
    }
}

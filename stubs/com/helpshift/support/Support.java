/*
 * Stand-in for the Helpshift SDK (com.helpshift, not served here): the support screens it is asked
 * to open, the breadcrumbs left and the delegate, kept in memory. The unread count comes from
 * unreadCount, which a test may set (0: no messages).
 */
package com.helpshift.support;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.conversation.activeconversation.model.ActionType;
import com.helpshift.delegate.AuthenticationFailureReason;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class Support implements Core.ApiProvider {
    public static final class EnableContactUs {
        public static final int NEVER = 2;
    }

    /** Receiver of the support session's events. */
    public interface Delegate {
        void newConversationStarted(String conversationId);

        void sessionBegan();

        void sessionEnded();

        void didReceiveNotification(int count);

        void userRepliedToConversation(String newMessage);

        void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

        void userClickOnAction(ActionType actionType, String data);

        void conversationEnded();

        void displayAttachmentFile(Uri fileUri);

        void displayAttachmentFile(File downloadedFile);

        void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason);
    }

    private static final Support INSTANCE = new Support();

    public static int unreadCount;
    public static Delegate delegate;
    /** Opened screens: "faqs", "faq_section:<id>", "single_faq:<id>", "conversation". */
    public static final List<String> screens = new ArrayList<>();
    public static ApiConfig lastConfig;
    public static final List<String> breadCrumbs = new ArrayList<>();

    private Support() {
    }

    public static void reset() {
        unreadCount = 0;
        delegate = null;
        screens.clear();
        lastConfig = null;
        breadCrumbs.clear();
    }

    public static Support getInstance() {
        return INSTANCE;
    }

    public static void setDelegate(Delegate supportDelegate) {
        delegate = supportDelegate;
    }

    /**
     * Unlike the real SDK, which opens its support screen from the given activity, the show
     * methods here ignore the activity and open nothing: they only record the screen name and
     * config, and only after Core.install has succeeded.
     */
    private static void open(String screen, ApiConfig config) {
        if (Core.installed) {
            screens.add(screen);
            lastConfig = config;
        }
    }

    public static void showFAQs(Activity activity, ApiConfig config) {
        open("faqs", config);
    }

    public static void showFAQSection(Activity activity, String sectionPublishId, ApiConfig config) {
        open("faq_section:" + sectionPublishId, config);
    }

    public static void showSingleFAQ(Activity activity, String questionPublishId, ApiConfig config) {
        open("single_faq:" + questionPublishId, config);
    }

    public static void showConversation(Activity activity, ApiConfig config) {
        open("conversation", config);
    }

    public static void clearBreadCrumbs() {
        breadCrumbs.clear();
    }

    public static void leaveBreadCrumb(String breadCrumb) {
        breadCrumbs.add(breadCrumb);
    }

    /** Answers through the handlers: success gets a Bundle with the count under "value". */
    public static void getNotificationCount(Handler success, Handler failure) {
        if (!Core.installed) {
            failure.sendEmptyMessage(0);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("value", unreadCount);
        success.sendMessage(Message.obtain(success, 0, bundle));
    }
}

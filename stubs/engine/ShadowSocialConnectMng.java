/* Engine stand-in: records the calls that reach the native methods of com.norroren.socialconnect.SocialConnectMng. */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each social callback logs its name and arguments to EngineLog instead of running native code.
 */
@Implements(className = "com.norroren.socialconnect.SocialConnectMng", isInAndroidSdk = false)
public class ShadowSocialConnectMng {
    @Implementation
    protected void nativeOnSocialWakeUp(boolean success, String data) {
        EngineLog.record("nativeOnSocialWakeUp", success, data);
    }

    @Implementation
    protected void nativeOnSocialLogin(int resultType, String data) {
        EngineLog.record("nativeOnSocialLogin", resultType, data);
    }

    @Implementation
    protected void nativeOnSocialLogout() {
        EngineLog.record("nativeOnSocialLogout");
    }

    @Implementation
    protected void nativeOnSocialAccessTokenChanged(String userToken, int socialType) {
        EngineLog.record("nativeOnSocialAccessTokenChanged", userToken, socialType);
    }

    @Implementation
    protected void nativeOnSocialUserName(boolean success, String name) {
        EngineLog.record("nativeOnSocialUserName", success, name);
    }

    @Implementation
    protected void nativeOnSocialUserAvatarUrl(boolean success, String url, String userId) {
        EngineLog.record("nativeOnSocialUserAvatarUrl", success, url, userId);
    }

    @Implementation
    protected void nativeOnSocialFriendList(boolean success, String[] idList, String[] nameList, String[] pictureUrlList) {
        // EngineLog writes each String array out element by element, and a null list as null.
        EngineLog.record("nativeOnSocialFriendList", success, idList, nameList, pictureUrlList);
    }

    @Implementation
    protected void nativeOnSocialFriendInviteList(boolean success, String[] idList, String[] nameList, String[] pictureUrlList) {
        EngineLog.record("nativeOnSocialFriendInviteList", success, idList, nameList, pictureUrlList);
    }

    @Implementation
    protected void nativeOnSocialShare(boolean success) {
        EngineLog.record("nativeOnSocialShare", success);
    }

    @Implementation
    protected void nativeOnSocialSendAppRequest(boolean success, String[] idList) {
        EngineLog.record("nativeOnSocialSendAppRequest", success, idList);
    }
}

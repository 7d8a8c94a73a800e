/*
 * Stand-in for the VK Android SDK (not served here): the API methods the game calls, and the
 * server's data a test hands in (`answers`).
 */
package com.vk.sdk.api;

import java.util.HashMap;
import java.util.Map;

public class VKApi {
    /**
     * Method name ("users.get", "friends.get", "friends.getAppUsers", "groups.isMember",
     * "groups.join", "apps.sendRequest") -> its answer: the whole response's JSON text
     * ({"response": ...}) or an Integer API error code. A method with no answer fails with API
     * error 1; every method fails with API error 5 while no user is signed in.
     */
    public static final Map<String, Object> answers = new HashMap<>();

    public static Users users() {
        return new Users();
    }

    public static Friends friends() {
        return new Friends();
    }

    public static Groups groups() {
        return new Groups();
    }

    public static final class Users {
        public VKRequest get(VKParameters parameters) {
            return new VKRequest("users.get", parameters);
        }
    }

    public static final class Friends {
        public VKRequest get(VKParameters parameters) {
            return new VKRequest("friends.get", parameters);
        }

        public VKRequest getAppUsers(VKParameters parameters) {
            return new VKRequest("friends.getAppUsers", parameters);
        }
    }

    public static final class Groups {
        public VKRequest isMember(VKParameters parameters) {
            return new VKRequest("groups.isMember", parameters);
        }

        public VKRequest join(VKParameters parameters) {
            return new VKRequest("groups.join", parameters);
        }
    }
}

/*
 * Stand-in for Google Play Games (com.google.android.gms.games, not served here): the Games
 * service's data in memory. No player until a test sets one; unlocked achievements and saved
 * games are kept here, where a test reads them (and may clear them).
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Games {
    static volatile Player sPlayer;
    static final Set<String> sUnlocked = Collections.synchronizedSet(new LinkedHashSet<String>());
    static final Map<String, byte[]> sSaved = new ConcurrentHashMap<>();

    /** The player the signed-in account plays as (null: none). */
    public static void setCurrentPlayer(Player player) {
        sPlayer = player;
    }

    /** Ids of the achievements unlocked so far (live). */
    public static Set<String> unlockedAchievements() {
        return sUnlocked;
    }

    /** Saved games by name, as committed (live). */
    public static Map<String, byte[]> savedGames() {
        return sSaved;
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient();
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient();
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account) {
        return new SnapshotsClient();
    }
}

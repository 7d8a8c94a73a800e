/* Stand-in for Google Play Games (not served here): a player. */
package com.google.android.gms.games;

public class Player {
    private final String mPlayerId;

    public Player(String playerId) {
        mPlayerId = playerId;
    }

    public String getPlayerId() {
        return mPlayerId;
    }
}

/* Stand-in for Google Play Games (not served here): answers the player a test set, else fails. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class PlayersClient {
    /** Status when there is no player (sign-in required). */
    private static final int SIGN_IN_REQUIRED = 4;

    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        Player player = Games.sPlayer;
        return new Task<>(player, player != null ? null : new ApiException(SIGN_IN_REQUIRED));
    }
}

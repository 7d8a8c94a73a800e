/* Stand-in for Google Play Games (not served here): shows no pop-ups, so the view is unused. */
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    GamesClient() {
    }

    public void setViewForPopups(View view) {
    }
}

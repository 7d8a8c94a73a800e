/*
 * Stand-in for the offer-wall ad service that ShowOfferWall opens (no ad network is named in the
 * code, and ad services are not rebuilt): it keeps the arguments of the last call for the start
 * run and the tests to read, and shows nothing.
 */
package offerwall;

import android.app.Activity;

public final class OfferWall {
    /** userId, appId, signature and box colour of the last call, or null. */
    public static Object[] lastShown;

    private OfferWall() {
    }

    public static void show(Activity activity, String userId, String appId, String signature, int boxColor) {
        lastShown = new Object[] {userId, appId, signature, boxColor};
    }
}

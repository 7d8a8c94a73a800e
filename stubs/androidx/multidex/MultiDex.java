/*
 * Replacement for androidx.multidex (an AAR on Google's Maven, not reachable here). From API 21
 * the runtime loads every dex file of the APK itself, so there is nothing to install.
 */
package androidx.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}

/*
 * Replacement for androidx.multidex (an AAR on Google's Maven, not reachable here): on API 21+ a
 * multidex application is a plain Application.
 */
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}

/*
 * Replacement for androidx.fragment (an AAR on Google's Maven, not reachable here): the activity
 * base class the project's screens extend, on top of android.app.Activity.
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private final FragmentManager mFragmentManager = new FragmentManager();

    public FragmentManager getSupportFragmentManager() {
        return mFragmentManager;
    }
}

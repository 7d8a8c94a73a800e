/*
 * Replacement for androidx.core's ActivityCompat (an AAR on Google's Maven, not reachable here):
 * the permission check the project uses, handing on to Context.
 */
package androidx.core.app;

import android.content.Context;
import android.os.Process;

public class ActivityCompat {
    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}

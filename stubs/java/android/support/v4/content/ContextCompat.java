/*
 * Stand-in for the support library's ContextCompat (newer than the served support-v4 r7 jar, which
 * lacks it): only checkSelfPermission, answered by the platform's own permission check.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}

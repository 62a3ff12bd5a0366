package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the support library's context helper: the permission check.
 */
public class ContextCompat {

    /**
     * Calls Context.checkSelfPermission, present only from Android 6, where the support library
     * also works on older versions.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}

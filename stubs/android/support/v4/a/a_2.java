package android.support.v4.a;

import android.content.Context;

/**
 * Stand-in for the support library's context helper: the permission check.
 */
public class a_2 {

    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}

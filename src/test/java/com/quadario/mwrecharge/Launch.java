/*
 * Prints the launcher activity's screen and makes no assertions. `start` resolves the activity the
 * same way `AppStartTest` does and builds it, then `print` walks its content view depth first.
 * Each view gets one line: its id entry name or "-", its class name and, for text views, its
 * quoted text, indented two spaces per level.
 */
package com.quadario.mwrecharge;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its users do, with Robolectric as the host: the stand-in server on loopback,
 * then the manifest's launcher activity, and prints what its screen shows. Run it with
 * mvn -q test -Dtest=Launch (see the README).
 */
public class Launch extends WithServer {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        // The base URL printed is the system property that the app's requests are sent to.
        System.out.println("Server on " + System.getProperty("mwrecharge.baseUrl") + ", screen " + screen.getSimpleName() + ":");
        print(activity.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        // Views without an id print "-", because looking up a resource name for NO_ID would throw.
        String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + id + " " + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

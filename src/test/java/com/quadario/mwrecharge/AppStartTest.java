/*
 * Finds the launcher activity through the package manager, as the system would, and starts it with
 * Robolectric. The test checks that this activity is `MainActivity` and that its sign-in button,
 * both fields and the forget link all use the OpenSans.ttf font, read through Robolectric's legacy
 * typeface shadow.
 */
package com.quadario.mwrecharge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

/**
 * Unlike the other screen tests, this one runs without `WithServer`, because the first screen
 * needs no network to draw.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensSignInWithItsViewsAndFont() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quadario.mwrecharge");
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        assertEquals(MainActivity.class, activity.getClass());
        for (int id : new int[]{R.id.btnSignIn, R.id.etUserName, R.id.etPass, R.id.txt_forget}) {
            TextView view = activity.findViewById(id);
            // The shadow records which font file each typeface was built from.
            ShadowLegacyTypeface font = Shadow.extract(view.getTypeface());
            assertEquals("OpenSans.ttf", font.getFontDescription().getFamilyName());
        }
    }
}

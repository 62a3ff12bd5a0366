package com.quadario.mwrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensSignInWithItsViewsAndFont() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quadario.mwrecharge");
        MainActivity activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Button signIn = activity.findViewById(R.id.btnSignIn);
        assertEquals("Login", signIn.getText().toString());
        assertNotNull(signIn.getTypeface());
        assertNotNull((EditText) activity.findViewById(R.id.etUserName));
    }
}

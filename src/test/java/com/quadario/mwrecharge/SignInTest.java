package com.quadario.mwrecharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SignInTest extends WithServer {

    @Test
    public void signInOpensDashboardWithTheServersBalance() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        MainActivity main = open(MainActivity.class);
        type(main, R.id.etUserName, "ret001");
        type(main, R.id.etPass, "ret@123");
        click(main, R.id.btnSignIn);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        assertEquals("agent", main.getSharedPreferences("MyPref", 0).getString("usertype", null));

        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, next).setup().get();
        TextView balance = dashboard.findViewById(R.id.livebal);
        waitFor(() -> balance.getText().toString().contains("₹"));
        assertEquals("Balance : ₹ " + server.users.get("ret001").balance.toPlainString(), balance.getText().toString());
    }
}

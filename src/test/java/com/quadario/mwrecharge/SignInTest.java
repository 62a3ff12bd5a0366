/*
 * Tests MainActivity's sign-in and forgotten-password flows against the local RechargeServer.
 * Sign-in needs the phone-state and contacts permissions, granted through grant(), before the
 * request goes out. The server's auth answer then decides between the Dashboard, a refusal toast
 * and an inactive-account toast. The first test follows the started intent into Dashboard, then
 * reopens MainActivity to check the stored credentials.
 */
package com.quadario.mwrecharge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class SignInTest extends WithServer {

    /**
     * Grants on the Robolectric application, so the activity's permission checks report granted.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static MainActivity signInWith(String username, String password) {
        // Both permissions are granted first; otherwise the click would only ask for them, as the
        // permission test shows.
        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        MainActivity main = open(MainActivity.class);
        type(main, R.id.etUserName, username);
        type(main, R.id.etPass, password);
        return main;
    }

    @Test
    public void signInOpensDashboardWithTheServersBalanceAndIsRememberedOnTheNextStart() {
        MainActivity main = signInWith("ret001", "ret@123");
        click(main, R.id.btnSignIn);
        // The answer comes back asynchronously, so the main looper is pumped until an activity
        // start is recorded. peek leaves that start for the next line to take.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        // usertype is stored from the auth answer, which the server fills only for a valid
        // password.
        assertEquals("agent", main.getSharedPreferences("MyPref", 0).getString("usertype", null));

        // Starts Dashboard from the very intent MainActivity sent, so any extras carry over.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, next).setup().get();
        TextView balance = dashboard.findViewById(R.id.livebal);
        // The balance line is rewritten when the balance answer arrives; waiting for the rupee
        // sign skips any text shown before it.
        waitFor(() -> balance.getText().toString().contains("₹"));
        assertEquals("Balance : ₹ 1000", balance.getText().toString());

        // A new MainActivity fills both fields from what the successful sign-in saved in MyPref.
        MainActivity again = open(MainActivity.class);
        assertEquals("ret001", ((TextView) again.findViewById(R.id.etUserName)).getText().toString());
        assertEquals("ret@123", ((TextView) again.findViewById(R.id.etPass)).getText().toString());
    }

    @Test
    public void wrongPasswordAndInactiveAccountAreRefused() {
        MainActivity main = signInWith("ret001", "wrong1");
        // The server answers islogin false for a wrong password, and no activity may be started.
        assertEquals("Invalid Username or Password", toastOf(() -> click(main, R.id.btnSignIn)));
        assertNull(shadowOf(main).getNextStartedActivity());

        // For ret003 the password matches but the account is inactive, so the server answers
        // islogin true with status false.
        MainActivity inactive = signInWith("ret003", "ret@789");
        assertEquals("Your Account is not Activated ! Please Contact Customer Care!",
                toastOf(() -> click(inactive, R.id.btnSignIn)));
    }

    @Test
    public void signInAsksForPhoneStateThenContactsBeforeSending() {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.btnSignIn);
        // With nothing granted, the first click only requests READ_PHONE_STATE, with request code
        // 522.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(522, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);

        grant(Manifest.permission.READ_PHONE_STATE);
        // Once phone state is granted, the next click asks for contacts, one permission per click.
        // The button keeps its Login label.
        click(main, R.id.btnSignIn);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertEquals("Login", ((TextView) main.findViewById(R.id.btnSignIn)).getText().toString());
    }

    @Test
    public void forgotPasswordChecksTheNumberAndShowsTheServersAnswer() {
        MainActivity main = open(MainActivity.class);
        type(main, R.id.etUserName, "987650000");
        // Nine digits are refused by the screen with a toast.
        assertEquals("Invalid Mobile No.", toastOf(() -> click(main, R.id.txt_forget)));

        type(main, R.id.etUserName, "9876500002");
        // A registered number makes the server answer with a message, which the screen shows in a
        // dialog.
        assertEquals("Your password has been sent to 9876500002", dialogOf(() -> click(main, R.id.txt_forget)));

        type(main, R.id.etUserName, "9999999999");
        // For an unknown number the server answers 404, and the screen shows its own error text
        // rather than the server's body.
        assertEquals("Error in Sending Password ! Please Contact Admin.", dialogOf(() -> click(main, R.id.txt_forget)));
    }
}

/*
 * Checks the dashboard for three user types. The tests cover the balance and welcome message, the
 * screen each menu starts, retries of a balance fetch that fails, which sections each user type
 * hides, the check-balance dialog and logout.
 */
package com.quadario.mwrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DashboardTest extends WithServer {

    /**
     * Signing in first stores the credentials that the dashboard reads when it is created.
     */
    private static Dashboard dashboardOf(String username, String password, String usertype) {
        signIn(username, password, usertype);
        return open(Dashboard.class);
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE for the view with the given id.
     */
    private static int shown(Dashboard dashboard, int id) {
        return dashboard.findViewById(id).getVisibility();
    }

    @Test
    public void showsBalanceAndMessageAndEachMenuOpensItsScreen() {
        Dashboard dashboard = dashboardOf("dist01", "dist@123", "Distributor");
        TextView balance = dashboard.findViewById(R.id.livebal);
        // The balance label is filled by a background request, so the test waits for the rupee
        // sign before comparing the whole text.
        waitFor(() -> balance.getText().toString().contains("₹"));
        assertEquals("Balance : ₹ 5000", balance.getText().toString());
        TextView message = dashboard.findViewById(R.id.txt_scrollmsg);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertTrue(message.getText().toString().startsWith("Welcome to MW Recharge."));

        // Each row pairs a menu id with the activity class its click must start; the payment and
        // transfer reports both open `PaymentHistory` and differ only by the extra checked below.
        Object[][] menus = {{R.id.menu_mobile, MobileRecharge.class}, {R.id.menu_dth, DthRecharge.class},
                {R.id.menu_postpaid, PostPaid.class}, {R.id.menu_utility, UtilityBills.class},
                {R.id.menu_paymentreport, PaymentHistory.class}, {R.id.menu_rechargereport, RechargeHistory.class},
                {R.id.menu_add_retailer, AddRetailer.class}, {R.id.menu_transfer, Transfer.class},
                {R.id.menu_transferreport, PaymentHistory.class}, {R.id.menu_complain, Complaint_History.class},
                {R.id.menu_settings, ChangePassword.class}};
        for (Object[] menu : menus) {
            click(dashboard, (Integer) menu[0]);
            // Reading the next started intent also consumes it, so each click is matched against
            // its own intent.
            Intent started = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(((Class<?>) menu[1]).getName(), started.getComponent().getClassName());
        }
        click(dashboard, R.id.menu_paymentreport);
        assertEquals("payment_history", shadowOf(dashboard).getNextStartedActivity().getStringExtra("secondUrl"));
        click(dashboard, R.id.menu_transferreport);
        assertEquals("transfer_history", shadowOf(dashboard).getNextStartedActivity().getStringExtra("secondUrl"));
        assertEquals(View.VISIBLE, shown(dashboard, R.id.isdist));
        assertEquals(View.VISIBLE, shown(dashboard, R.id.ismasterdist));
    }

    @Test
    public void aBalanceThatCannotBeFetchedIsRetriedThreeTimes() throws Exception {
        // Pointing the base URL at this path makes every balance request fail, which is what
        // triggers the retries.
        System.setProperty("mwrecharge.baseUrl", "http://127.0.0.1:" + server.port() + "/gone/");
        Dashboard dashboard = dashboardOf("ret001", "ret@123", "agent");
        // onCreate and onResume each ask once; the failures bring 3 retries in all
        waitFor(() -> ShadowToast.shownToastCount() == 5);
        // About half a second more of main-looper work shows that no sixth toast, and so no fourth
        // retry, follows.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals("Unable to Get Balance", ShadowToast.getTextOfLatestToast());
        // After the last failure the label keeps its placeholder text.
        assertEquals("Balance : ...", ((TextView) dashboard.findViewById(R.id.livebal)).getText().toString());
    }

    @Test
    public void userTypeHidesItsSections() {
        // An agent loses the distributor section but keeps the master-distributor one.
        Dashboard agent = dashboardOf("ret001", "ret@123", "agent");
        assertEquals(View.GONE, shown(agent, R.id.isdist));
        assertEquals(View.VISIBLE, shown(agent, R.id.ismasterdist));

        // A master dealer is the reverse, and the add-retailer menu is hidden as well.
        Dashboard master = dashboardOf("6789", "admin@1", "MasterDealer");
        assertEquals(View.VISIBLE, shown(master, R.id.isdist));
        assertEquals(View.GONE, shown(master, R.id.ismasterdist));
        assertEquals(View.GONE, shown(master, R.id.menu_add_retailer));
    }

    @Test
    public void checkBalanceShowsTheAnswerOrSendsAStaleSignInBack() {
        Dashboard dashboard = dashboardOf("ret001", "ret@123", "agent");
        assertEquals("Hello gupta mobile shop, your balance is ₹ 1000",
                dialogOf(() -> click(dashboard, R.id.menu_check_balance)));
        // A successful check only shows the dialog and starts no activity.
        assertEquals(null, shadowOf(dashboard).getNextStartedActivity());

        // Changing the server's password makes the stored sign-in stale, so the next check sends
        // the user back to `MainActivity`.
        server.users.get("ret001").password = "changed";
        dialogOf(() -> click(dashboard, R.id.menu_check_balance));
        assertEquals(MainActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheStoredSignInAndEndsTheProcess() {
        Dashboard dashboard = dashboardOf("ret001", "ret@123", "agent");
        SecurityManager previous = System.getSecurityManager();
        // `checkExit` throws so that `System.exit` ends only the click rather than the test JVM;
        // the empty `checkPermission` lets every other check, including restoring the old manager,
        // pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        String exit;
        try {
            dashboard.findViewById(R.id.menu_logout).performClick();
            exit = "none";
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            // The previous manager is restored even if the click throws something else, so later
            // tests can exit normally.
            System.setSecurityManager(previous);
        }
        // Logout ends the process with status 1.
        assertEquals("exit 1", exit);
        assertTrue(dashboard.isFinishing());
        SharedPreferences prefs = dashboard.getSharedPreferences("MyPref", 0);
        assertFalse(prefs.contains("username") || prefs.contains("password") || prefs.contains("usertype"));
    }
}

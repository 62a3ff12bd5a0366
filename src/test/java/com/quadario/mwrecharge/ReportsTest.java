/*
 * Drives the payment, transfer, recharge and complaint report screens against the local
 * RechargeServer and checks the rows they show. Each test writes a user into the shared
 * preferences, opens a screen and reads its ListView through rows(). rows() waits for the server's
 * answer to reach the list, then flattens every row into one pipe-separated line. The expected
 * text comes from the server's seed file plus the prefixes the screens add. The complaint test
 * also changes server state and reads it back through server.complaints.
 */
package com.quadario.mwrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ReportsTest extends WithServer {

    /** Waits for the list to hold the given first row, then returns its rows' texts and icons. */
    private static String rows(android.app.Activity screen, String firstId, int... ids) {
        ListView list = screen.findViewById(R.id.list);
        // Waiting for the first row's own text, not just a non-empty list, keeps a search from
        // reading the rows still shown from the previous answer. ids[0] must therefore name a
        // TextView. waitFor fails after 20 seconds if that row never appears.
        waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty()
                && firstId.equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(ids[0])).getText().toString()));
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row each time, so this reads what the
            // adapter would show without needing laid-out children.
            View row = list.getAdapter().getView(i, null, list);
            for (int id : ids) {
                View view = row.findViewById(id);
                // ImageViews are written as the resource name their drawable was created from,
                // read through Robolectric's drawable shadow, so icons compare as text.
                rows.append(view instanceof TextView ? ((TextView) view).getText()
                        : view.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()));
                // A view set to GONE still contributes its text, marked (hidden), so the
                // expectations also pin which columns the screen hides.
                rows.append(view.getVisibility() == View.GONE ? "(hidden)|" : "|");
            }
            rows.append('\n');
        }
        return rows.toString();
    }

    /**
     * Opens PaymentHistory as distributor dist01, and the secondUrl extra chooses the server
     * endpoint. payment_history lists transfers received by dist01 and names the sender;
     * transfer_history lists those it sent and names the recipient. The first row to wait for
     * differs accordingly.
     */
    private static String paymentRows(String secondUrl) {
        signIn("dist01", "dist@123", "Distributor");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentHistory.class).putExtra("secondUrl", secondUrl);
        PaymentHistory screen = Robolectric.buildActivity(PaymentHistory.class, intent).setup().get();
        return rows(screen, secondUrl.equals("payment_history") ? "Admin" : "ret001",
                R.id.payment_user, R.id.payment_amt, R.id.payment_date, R.id.payment_type);
    }

    @Test
    public void paymentReportShowsTheAdminsPayments() {
        // Exactly one row must come back, so dist01 has received only this one transfer.
        assertEquals("Admin|Rs.10000|2026-12-01 10:00:00|Admin|\n", paymentRows("payment_history"));
    }

    @Test
    public void transferReportShowsTransfersMade() {
        // Only one transfer sent by dist01 is listed. The amount has no minus sign, which the
        // server adds only for debit transfers.
        assertEquals("ret001|Rs.1000|2026-12-02 11:15:00|gupta mobile shop|\n", paymentRows("transfer_history"));
    }

    /**
     * Signs ret001 in as an agent through the preferences alone, with no auth call, then opens the
     * recharge report.
     */
    private static RechargeHistory rechargeReport() {
        signIn("ret001", "ret@123", "agent");
        return open(RechargeHistory.class);
    }

    /**
     * Columns of a recharge row, in the order the expectations list them.
     */
    private static final int[] RECHARGE_ROW = {R.id.rc_id, R.id.rc_mobile, R.id.rc_amt, R.id.rc_operator,
            R.id.rc_opid, R.id.rc_date, R.id.rc_ltbal, R.id.rc_recharge_statue};

    @Test
    public void rechargeReportListsSearchesByMobileAndByDate() {
        RechargeHistory screen = rechargeReport();
        // The server numbers recharges from 10001 in seed order, names the operator from its code
        // and sends operator_id as OP plus the id. The screen adds the Tx id, Date and Bal
        // prefixes.
        assertEquals("10001|9812345678|Rs.199|Airtel|Tx id : OP10001|Date : 2026-12-10 09:30:00|Bal : 1199|success|\n"
                + "10002|9812345679|Rs.239|Jio|Tx id : OP10002|Date : 2026-12-11 18:05:00|Bal : 1199|failure|\n"
                + "10003|9812345670|Rs.100|BSNL|Tx id : OP10003|Date : 2026-12-12 08:45:00|Bal : 1099|pending|\n",
                rows(screen, "10001", RECHARGE_ROW));

        click(screen, R.id.search_btn);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        EditText mobile = prompt.findViewById(R.id.search_mob);
        // Six characters get the screen's own toast; the server, which matches by substring, would
        // have kept all three numbers.
        mobile.setText("981234");
        assertEquals("Search More than 6 Char !", toastOf(() -> prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
        click(screen, R.id.search_btn);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) again.findViewById(R.id.search_mob)).setText("9812345670");
        // The server keeps recharges whose mobile contains the text, so the full number leaves
        // only 10003, and rows waits for it to become the first row.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, rows(screen, "10003", R.id.rc_id).split("\n").length);

        click(screen, R.id.search_bydate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 11 is December. The server keeps recharges whose
        // date starts with that day, here only 10002.
        picker.updateDate(2026, 11, 11);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("10002|\n", rows(screen, "10002", R.id.rc_id));

        // The same picker set to 5 January matches nothing. The server then answers a JSON object
        // with a message instead of an array, and the screen shows that message as a toast.
        picker.updateDate(2026, 0, 5);
        assertEquals("No Recharges Found", toastOf(() -> picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()));
    }

    @Test
    public void longPressSubmitsAComplaintThenTheComplaintReportListsIt() {
        RechargeHistory screen = rechargeReport();
        // Waits until the recharges have loaded before touching the list.
        rows(screen, "10001", R.id.rc_id);
        ListView list = screen.findViewById(R.id.list);
        // Makes Robolectric create the list's child views so that getChildAt(1) is not null.
        shadowOf(list).populateItems();
        // Calls the long-click listener directly for position 1, the second row, which is recharge
        // 10002 and has no complaint yet. A repeated complaint would get the server's
        // already-submitted text instead.
        assertEquals("Recharge ID : 10002", toastOf(() -> list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1)));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Complaint Submitted for Recharge ID 10002",
                toastOf(() -> confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
        // After submitting, the screen moves on to the Dashboard.
        assertEquals(Dashboard.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        Complaint_History complaints = open(Complaint_History.class);
        // The complaint list reuses the recharge row's view ids for other fields, so the columns
        // are read in a different order. The server lists complaints in stored order, the seeded
        // ones first and the new one last.
        String rows = rows(complaints, "9812345678", R.id.rc_mobile, R.id.rc_operator, R.id.rc_date, R.id.rc_opid,
                R.id.rc_ltbal, R.id.rc_amt, R.id.rc_recharge_statue);
        // The new complaint's date comes from the server clock, so it is matched by pattern. Its
        // response starts empty, which leaves the Msg and Solve Date fields blank.
        assertTrue(rows, rows.matches("9812345678\\|RC id :10001\\|Msg :Recharge credited 2026-12-11\\|"
                + "Complaint Date :2026-12-10 10:00:00\\|Solve Date : Recharge credited 2026-12-11\\|\\(hidden\\)\\|success\\|\n"
                + "9812345670\\|RC id :10003\\|Msg :Checking with operator\\|Complaint Date :2026-12-12 09:00:00\\|"
                + "Solve Date : Checking with operator\\|\\(hidden\\)\\|pending\\|\n"
                + "9812345679\\|RC id :10002\\|Msg :\\|Complaint Date :20\\d\\d-.*\\|Solve Date : \\|\\(hidden\\)\\|failure\\|\n"));
        // Reads the server's own record: a new complaint is stored as Unsolved, whatever label the
        // screen shows for it.
        assertEquals("Unsolved", server.complaints.get(2).status);
    }
}

/*
 * Exercises the DTH, postpaid and utility bill screens through the helpers in
 * `MobileRechargeTest`. The first test uses a server that never answers, to show that each screen
 * refuses its buttons while no operator is loaded and then reports the timeout. The others
 * validate input, open the details screen and complete or fail a recharge against the server's
 * stored balance.
 */
package com.quadario.mwrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** DTH recharge, postpaid and utility bills: their operators, checks, details and recharges. */
public class OtherRechargesTest extends WithServer {

    /**
     * The details button starts `Offer` as a plain activity, not for a result, so the intent is
     * read with `getNextStartedActivity`.
     */
    private static Intent detailsOpened(android.app.Activity screen, int button) {
        click(screen, button);
        Intent offer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Offer.class.getName(), offer.getComponent().getClassName());
        return offer;
    }

    /** Fills in a number and an amount, then returns the toast of each button. */
    private static String toastsOf(android.app.Activity screen, String number, int... buttons) {
        type(screen, R.id.edittxt_mobile_no, number);
        type(screen, R.id.edittxt_amt, "350");
        StringBuilder toasts = new StringBuilder();
        for (int button : buttons) {
            toasts.append(toastOf(() -> click(screen, button))).append(';');
        }
        return toasts.toString();
    }

    @Test
    public void withoutOperatorsEachScreenAsksForOneAndOutlivesTheTimeout() throws Exception {
        try (ServerSocket silent = silentServer()) {
            signIn("ret001", "ret@123", "agent");
            assertEquals("Please Select Mobile Operator;Please Select Mobile Operator;",
                    toastsOf(open(MobileRecharge.class), "9812345678", R.id.check_roffer, R.id.do_recharge));
            assertEquals("Please Select Mobile Operator;Please Select DTH Operator;",
                    toastsOf(open(DthRecharge.class), "12345678", R.id.get_customer_details, R.id.do_recharge));
            assertEquals("Please Select PostPaid Operator;", toastsOf(open(PostPaid.class), "9812345678", R.id.do_recharge));
            assertEquals("Please Select Mobile Operator;Please Select Bill Operator;",
                    toastsOf(open(UtilityBills.class), "55501234", R.id.check_bill, R.id.do_recharge));

            // each operator list request times out with no answer at all
            int before = ShadowToast.shownToastCount();
            // Each of the four screens sent one operator request; once all four time out, four
            // more toasts have appeared.
            waitFor(() -> ShadowToast.shownToastCount() == before + 4);
            assertEquals("Error in getting Operator List", ShadowToast.getTextOfLatestToast());
            // After the timeout the progress dialog is dismissed instead of being left on screen.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void dthRecharge() {
        DthRecharge screen = MobileRechargeTest.withOperators(DthRecharge.class, 2);
        // Seven digits fail the DTH number check, while eight are accepted below.
        type(screen, R.id.edittxt_mobile_no, "1234567");
        assertEquals("Please Enter Valid Dth No.", toastOf(() -> click(screen, R.id.get_customer_details)));

        type(screen, R.id.edittxt_mobile_no, "12345678");
        assertEquals("tatasky", detailsOpened(screen, R.id.get_customer_details).getStringExtra("operator_code"));

        type(screen, R.id.edittxt_amt, "350");
        assertEquals("Recharge Success : 12345678 Rs.350 Recharge ID 10004", MobileRechargeTest.confirmRecharge(screen));
        // The agent's balance of 1000 less 350 leaves 650.
        assertEquals("650", server.users.get("ret001").balance.toPlainString());
    }

    @Test
    public void postpaidBill() {
        PostPaid screen = MobileRechargeTest.withOperators(PostPaid.class, 2);
        // Postpaid has no offers, so its offer button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.check_roffer).getVisibility());
        type(screen, R.id.edittxt_mobile_no, "9812345678");
        // An amount of 5 is refused on the device before any dialog opens.
        type(screen, R.id.edittxt_amt, "5");
        assertEquals("Please Enter Valid Recharge Amount", toastOf(() -> click(screen, R.id.do_recharge)));

        type(screen, R.id.edittxt_amt, "1500");
        // 1500 is more than the agent's 1000, so the server answers with a failure but still
        // records the attempt as the fourth recharge with status "Failure".
        assertEquals("Recharge Failed : Insufficient Balance", MobileRechargeTest.confirmRecharge(screen));
        assertEquals("AP", server.recharges.get(3).operatorCode);
        assertEquals("Failure", server.recharges.get(3).status);
    }

    @Test
    public void utilityBill() {
        UtilityBills screen = MobileRechargeTest.withOperators(UtilityBills.class, 2);
        type(screen, R.id.edittxt_mobile_no, "1234");
        // A four-digit number fails the check before the details screen opens.
        assertEquals("Please Enter Valid Mobile No.", toastOf(() -> click(screen, R.id.check_bill)));

        type(screen, R.id.edittxt_mobile_no, "55501234");
        Intent bill = detailsOpened(screen, R.id.check_bill);
        assertEquals("55501234", bill.getStringExtra("mobile_no"));
        assertEquals("cityelec", bill.getStringExtra("operator_code"));

        type(screen, R.id.edittxt_customer_name, "R Kumar");
        type(screen, R.id.edittxt_amt, "840");
        assertEquals("Recharge Success : 55501234 Rs.840 Recharge ID 10004", MobileRechargeTest.confirmRecharge(screen));
        // The customer name typed on the form is stored with the recharge.
        assertEquals("R Kumar", server.recharges.get(3).name);
        // The agent's balance of 1000 less 840 leaves 160.
        assertEquals("160", server.users.get("ret001").balance.toPlainString());
    }
}

/*
 * Tests the offer screen, which is started with a number and a provider code. For a mobile
 * provider it lists plans and returns the tapped plan's amount; for bill or DTH providers it lists
 * name and value rows. Without a number the screen closes, and an error answer from the server
 * becomes a toast.
 */
package com.quadario.mwrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class OfferTest extends WithServer {

    /**
     * The controller is returned before setup, so a test can run setup inside `toastOf` to catch a
     * toast raised during start-up.
     */
    private static ActivityController<Offer> offersFor(String provider) {
        signIn("ret001", "ret@123", "agent");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Offer.class)
                .putExtra("mobile_no", "9812345678").putExtra("operator_code", provider);
        return Robolectric.buildActivity(Offer.class, intent);
    }

    private static String text(ViewGroup row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for the list's rows and returns them as "name=value" of two text views. */
    private static String rows(Offer offer, int nameId, int valueId) {
        ViewGroup list = offer.findViewById(R.id.offer_list);
        // Rows appear only after the server answers, so the test waits for the first row.
        waitFor(() -> list.getChildCount() > 0);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            rows.append(text(row, nameId)).append('=').append(text(row, valueId)).append(';');
        }
        return rows.toString();
    }

    @Test
    public void plansAreListedAndTheTappedPlansAmountGoesBack() {
        Offer offer = offersFor("airtel").setup().get();
        // Each plan row shows the display amount and the validity with " Days" added.
        assertEquals("₹ 199=28 Days;₹ 479=56 Days;", rows(offer, R.id.offer_amt, R.id.offer_validity));
        ViewGroup list = offer.findViewById(R.id.offer_list);
        assertEquals("1.5GB/day, unlimited calls", text((ViewGroup) list.getChildAt(0), R.id.offer_desc));

        // Tapping the second row finishes the screen with RESULT_OK and returns the bare amount
        // "479", without the rupee sign.
        list.getChildAt(1).performClick();
        assertTrue(offer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(offer).getResultCode());
        assertEquals("479", shadowOf(offer).getResultIntent().getStringExtra("amount"));
    }

    @Test
    public void billAndCustomerDetailsAreListedWithTitleCasedNames() {
        Offer bill = offersFor("cityelec").setup().get();
        // Names are title-cased, values are shown exactly as served ("anita DESAI" keeps its
        // case), and the consumer or customer number echoes the `mobile_no` extra.
        assertEquals("Customer Name=R KUMAR;Bill Amount=840;Due Date=2026-12-30;Consumer No=9812345678;",
                rows(bill, R.id.txt_bill_name, R.id.txt_bill_value));

        Offer customer = offersFor("tatasky").setup().get();
        assertEquals("Customer Name=anita DESAI;Monthly Recharge=350;Next Recharge Date=2026-12-24;Customer Id=9812345678;",
                rows(customer, R.id.txt_bill_name, R.id.txt_bill_value));
    }

    @Test
    public void withoutAMobileNoTheScreenCloses() {
        signIn("ret001", "ret@123", "agent");
        // With no extras at all the screen finishes immediately.
        Offer offer = Robolectric.buildActivity(Offer.class).setup().get();
        assertTrue(offer.isFinishing());
    }

    @Test
    public void anErrorAnswerShowsTheServersMessage() {
        ActivityController<Offer> offer = offersFor("nosuch");
        // The server's error text for an unknown provider is toasted, and the list stays empty.
        assertEquals("Error No Details for Operator nosuch", toastOf(offer::setup));
        assertEquals(0, ((ViewGroup) offer.get().findViewById(R.id.offer_list)).getChildCount());
    }
}

package com.quadario.mwrecharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

/** DTH recharge, postpaid and utility bills: their operators, checks, details and recharges. */
public class OtherRechargesTest extends WithServer {

    private static Intent detailsOpened(android.app.Activity screen, int button) {
        click(screen, button);
        Intent offer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Offer.class.getName(), offer.getComponent().getClassName());
        return offer;
    }

    @Test
    public void dthRecharge() {
        DthRecharge screen = MobileRechargeTest.withOperators(DthRecharge.class, 2);
        type(screen, R.id.edittxt_mobile_no, "1234567");
        assertEquals("Please Enter Valid Dth No.", toastOf(() -> click(screen, R.id.get_customer_details)));

        type(screen, R.id.edittxt_mobile_no, "12345678");
        assertEquals("tatasky", detailsOpened(screen, R.id.get_customer_details).getStringExtra("operator_code"));

        type(screen, R.id.edittxt_amt, "350");
        assertEquals("Recharge Success : 12345678 Rs.350 Recharge ID 10004", MobileRechargeTest.confirmRecharge(screen));
        assertEquals("650", server.users.get("ret001").balance.toPlainString());
    }

    @Test
    public void postpaidBill() {
        PostPaid screen = MobileRechargeTest.withOperators(PostPaid.class, 2);
        assertEquals(View.GONE, screen.findViewById(R.id.check_roffer).getVisibility());
        type(screen, R.id.edittxt_mobile_no, "9812345678");
        type(screen, R.id.edittxt_amt, "5");
        assertEquals("Please Enter Valid Recharge Amount", toastOf(() -> click(screen, R.id.do_recharge)));

        type(screen, R.id.edittxt_amt, "1500");
        assertEquals("Recharge Failed : Insufficient Balance", MobileRechargeTest.confirmRecharge(screen));
        assertEquals("AP", server.recharges.get(3).operatorCode);
        assertEquals("Failure", server.recharges.get(3).status);
    }

    @Test
    public void utilityBill() {
        UtilityBills screen = MobileRechargeTest.withOperators(UtilityBills.class, 2);
        type(screen, R.id.edittxt_mobile_no, "1234");
        assertEquals("Please Enter Valid Mobile No.", toastOf(() -> click(screen, R.id.check_bill)));

        type(screen, R.id.edittxt_mobile_no, "55501234");
        Intent bill = detailsOpened(screen, R.id.check_bill);
        assertEquals("55501234", bill.getStringExtra("mobile_no"));
        assertEquals("cityelec", bill.getStringExtra("operator_code"));

        type(screen, R.id.edittxt_customer_name, "R Kumar");
        type(screen, R.id.edittxt_amt, "840");
        assertEquals("Recharge Success : 55501234 Rs.840 Recharge ID 10004", MobileRechargeTest.confirmRecharge(screen));
        assertEquals("R Kumar", server.recharges.get(3).name);
        assertEquals("160", server.users.get("ret001").balance.toPlainString());
    }
}

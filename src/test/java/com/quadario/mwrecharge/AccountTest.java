/*
 * Drives three account screens through the test server. Each test signs in, opens the screen,
 * types into its fields and clicks, then checks the toast or confirmation text. Where a request
 * reaches the server, the test also reads the server's stored users or transfers to prove the
 * change landed there.
 */
package com.quadario.mwrecharge;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Test;

/** Add retailer, balance transfer and change password. */
public class AccountTest extends WithServer {

    @Test
    public void addRetailer() {
        signIn("dist01", "dist@123", "Distributor");
        AddRetailer screen = open(AddRetailer.class);
        type(screen, R.id.edittxt_retailerno, "9876500010");
        type(screen, R.id.edittxt_retailername, "Mehta");
        type(screen, R.id.edittxt_retaileremail, "mehta@shop.in");
        // "Mehta" has exactly five characters, so it fails the more-than-five rule and only a
        // toast appears.
        assertEquals("Enter Retailer name More than 5 Char.", toastOf(() -> click(screen, R.id.add_new_retailer)));

        type(screen, R.id.edittxt_retailername, "Mehta Store");
        // An address with capitals, dots, a hyphen and several domain parts must pass the email
        // check.
        type(screen, R.id.edittxt_retaileremail, "Mehta.Store@Mail-2.shop.co.in");
        click(screen, R.id.add_new_retailer);
        // The expected password is the last six digits of the typed number 9876500010.
        assertEquals("Retailer Added : Username R00006, Password 500010", confirm());
        // After success the form is emptied, so a second retailer starts from blank fields.
        assertEquals("", ((TextView) screen.findViewById(R.id.edittxt_retailername)).getText().toString());
        // The new retailer is recorded under the distributor who was signed in.
        assertEquals("dist01", server.users.get("R00006").parent);
        assertEquals("Mehta Store", server.users.get("R00006").businessName);
    }

    @Test
    public void balanceTransfer() {
        signIn("dist01", "dist@123", "Distributor");
        Transfer screen = open(Transfer.class);
        Spinner retailers = screen.findViewById(R.id.spinner_retailer_list);
        // The retailer list arrives asynchronously, so the test waits for its adapter to hold
        // three entries before picking one.
        waitFor(() -> retailers.getAdapter().getCount() == 3);
        assertEquals("Kumar Telecom", retailers.getAdapter().getItem(1).toString());
        retailers.setSelection(1);
        TextView balance = screen.findViewById(R.id.txt_show_retailer_balance);
        // Choosing a retailer fetches that retailer's balance in the background; 200 is the amount
        // held before the transfer.
        waitFor(() -> balance.getText().toString().equals("200"));

        type(screen, R.id.edittxt_transfer_amt, "500");
        // The transfer type spinner is still at index 0 here, so the click is refused before any
        // request.
        assertEquals("Please Select Valid Transfer Type", toastOf(() -> click(screen, R.id.transfer_btn)));

        ((Spinner) screen.findViewById(R.id.spinner_transfer_type)).setSelection(1);
        ((CheckBox) screen.findViewById(R.id.checkBox_transfer_type)).setChecked(true);
        type(screen, R.id.edittxt_transfer_remark, "cash paid");
        click(screen, R.id.transfer_btn);
        // The retailer's balance of 200 plus the 500 sent gives the 700 in the message.
        assertEquals("Balance Transfer Successful : Rs.500 credited, ret002 now holds Rs.700", confirm());
        // The distributor's balance of 5000 less the 500 transferred leaves 4500.
        assertEquals("4500", server.users.get("dist01").balance.toPlainString());
        // The new transfer is the third one stored, at index 2.
        assertEquals("ret002", server.transfers.get(2).to);
    }

    @Test
    public void transferBeforeTheRetailersArriveAsksForOne() throws Exception {
        // With a server that never answers, the retailer spinner never fills, so the amount and
        // type pass validation but no username can be read.
        try (ServerSocket silent = silentServer()) {
            signIn("dist01", "dist@123", "Distributor");
            Transfer screen = open(Transfer.class);
            type(screen, R.id.edittxt_transfer_amt, "500");
            ((Spinner) screen.findViewById(R.id.spinner_transfer_type)).setSelection(1);
            assertEquals("Please Enter Valid Username.", toastOf(() -> click(screen, R.id.transfer_btn)));
        }
    }

    @Test
    public void changePassword() {
        signIn("ret001", "ret@123", "agent");
        ChangePassword screen = open(ChangePassword.class);
        type(screen, R.id.edittxt_oldpassword, "ret@123");
        type(screen, R.id.edittxt_newpassword, "newpass1");
        type(screen, R.id.edittxt_confirmpassword, "newpass2");
        // The mismatch is caught on the device and leaves the server's password unchanged.
        assertEquals("New Password and Confirm Password did not Match!", toastOf(() -> click(screen, R.id.changepassword_btn)));

        type(screen, R.id.edittxt_confirmpassword, "newpass1");
        click(screen, R.id.changepassword_btn);
        assertEquals("Password Changed Successfully", confirm());
        assertEquals("newpass1", server.users.get("ret001").password);
        // The stored sign-in under "MyPref" is updated too, so later requests keep using the new
        // password.
        assertEquals("newpass1", screen.getSharedPreferences("MyPref", 0).getString("password", null));
    }
}

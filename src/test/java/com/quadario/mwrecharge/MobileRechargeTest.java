/*
 * Tests the mobile recharge screen: choosing a contact, choosing an offer, recharging and refusing
 * bad input. A content provider registered under the contacts authority answers the screen's
 * contact queries. The two static helpers open a recharge screen once its operators have loaded
 * and confirm a recharge; `OtherRechargesTest` reuses them for the other recharge screens.
 */
package com.quadario.mwrecharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class MobileRechargeTest extends WithServer {

    /** The phone's contacts: one contact whose number is stored with a country code and spaces. */
    public static class Contacts extends ContentProvider {
        /**
         * Phone-table queries return a number only when the selection asks for contact id 7; every
         * other URI returns the single contact with id 7, one phone number and the name Asha.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{"data1"});
                // Any other contact id gets an empty cursor, so the screen would find no number.
                if (selection.endsWith(" = 7")) {
                    phones.addRow(new Object[]{"+91 98123 45678"});
                }
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME});
            contact.addRow(new Object[]{"7", "1", "Asha"});
            return contact;
        }

        /**
         * The screen only queries, so the write operations just return neutral values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Opens a recharge screen and waits for its operator list. */
    static <T extends Activity> T withOperators(Class<T> screen, int count) {
        signIn("ret001", "ret@123", "agent");
        T activity = open(screen);
        Spinner operators = activity.findViewById(R.id.spinner_operator);
        waitFor(() -> operators.getAdapter().getCount() == count);
        return activity;
    }

    /** Confirms the recharge dialog and returns the server's answer. */
    static String confirmRecharge(Activity activity) {
        // The click only opens a confirmation dialog; its question is checked before `confirm()`
        // accepts it and the request is sent.
        click(activity, R.id.do_recharge);
        assertEquals("Do you want to Recharge ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        return confirm();
    }

    @Test
    public void pickContactChooseOfferAndRecharge() {
        MobileRecharge screen = withOperators(MobileRecharge.class, 3);
        Spinner operators = screen.findViewById(R.id.spinner_operator);
        assertEquals("Jio", operators.getAdapter().getItem(1).toString());

        // The provider must be registered before the pick result arrives, because the screen
        // queries contacts while handling that result.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        click(screen, R.id.txt_select_contact);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The screen uses request code 20 to recognise the contact pick when the result comes
        // back.
        assertEquals(20, pick.requestCode);
        // The returned URI ends in contact id 7, which the provider maps to "+91 98123 45678".
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        TextView mobile = screen.findViewById(R.id.edittxt_mobile_no);
        // The country code and spaces are stripped, leaving the ten digits 9812345678.
        assertEquals("9812345678", mobile.getText().toString());

        click(screen, R.id.check_roffer);
        ShadowActivity.IntentForResult offers = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Offer.class.getName(), offers.intent.getComponent().getClassName());
        assertEquals("9812345678", offers.intent.getStringExtra("mobile_no"));
        // The offer screen receives the operator's provider "airtel", while the recharge below is
        // stored with the company code "AT".
        assertEquals("airtel", offers.intent.getStringExtra("operator_code"));
        shadowOf(screen).receiveResult(offers.intent, Activity.RESULT_OK, new Intent().putExtra("amount", "199"));
        TextView amount = screen.findViewById(R.id.edittxt_amt);
        // The amount chosen on the offer screen fills the amount field.
        assertEquals("199", amount.getText().toString());

        // Recharge ID 10004 and index 3 below show that this is the fourth recharge after three
        // already held by the server.
        assertEquals("Recharge Success : 9812345678 Rs.199 Recharge ID 10004", confirmRecharge(screen));
        assertEquals("", mobile.getText().toString());
        assertEquals("", amount.getText().toString());
        // The agent's balance of 1000 less 199 leaves 801.
        assertEquals("801", server.users.get("ret001").balance.toPlainString());
        assertEquals("AT", server.recharges.get(3).operatorCode);
    }

    @Test
    public void rechargeRefusesANineDigitNumberAndAnEmptyAmount() {
        MobileRecharge screen = withOperators(MobileRecharge.class, 3);
        // A nine-digit number fails the ten-digit mobile check.
        type(screen, R.id.edittxt_mobile_no, "981234567");
        type(screen, R.id.edittxt_amt, "199");
        assertEquals("Please Enter Valid Mobile No.", toastOf(() -> click(screen, R.id.do_recharge)));
        type(screen, R.id.edittxt_mobile_no, "9812345678");
        type(screen, R.id.edittxt_amt, "");
        assertEquals("Please Enter Valid Recharge Amount", toastOf(() -> click(screen, R.id.do_recharge)));
        // Neither refused click reached the server, so it still holds only its three recharges.
        assertEquals(3, server.recharges.size());
    }
}

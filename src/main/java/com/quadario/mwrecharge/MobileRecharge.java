/*
 * Lets a signed-in user recharge a mobile number. It reads the stored credentials from "MyPref",
 * fetches the operator list into the spinner, and validates number, amount and operator before
 * posting to the recharge endpoint after a confirmation dialog. The number can be picked from
 * contacts (request code 20) and the amount from the Offer screen (request code 1), both returning
 * through onActivityResult and filling the input fields. The operator's code goes into the
 * recharge request, while its provider value is what the offer screen receives under
 * "operator_code".
 */
package com.quadario.mwrecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quadario.mwrecharge.adapters.CompanyAdapter;
import com.quadario.mwrecharge.models.Company;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileRecharge extends AppCompatActivity {

    /**
     * Shared across all recharge confirmations; every confirmation puts the same five keys, so
     * each one replaces the value left by the previous recharge.
     */
    RequestParams requestParams = new RequestParams();
    EditText mobileInput;
    EditText amountInput;
    Button rechargeButton;
    Button checkOffersButton;
    Spinner operatorSpinner;
    /**
     * Loaded from preferences in onCreate and sent with both the operator-list and the recharge
     * requests.
     */
    String username;
    String password;
    ApiConfig apiConfig = new ApiConfig();
    /**
     * The adapter is built on this list, and later updates go through the adapter's clear and
     * addAll.
     */
    ArrayList<Company> operators;
    CompanyAdapter operatorAdapter;
    TextView selectContactView;

    /**
     * Fetches the operator list from company_list/1 with the stored credentials as parameters;
     * only a top-level JSON array is treated as data for the spinner.
     */
    public void loadOperators() {
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("pwd", password);
        AsyncHttpClient client = new AsyncHttpClient();
        // Up to 5 retries with 15000 ms as the retry timeout, and each retry shows a toast through
        // onRetry.
        client.setMaxRetriesAndTimeout(5, 15000);
        client.get(apiConfig.baseUrl + "company_list/1", params, new JsonHttpResponseHandler() {
            private ProgressDialog progressDialog;

            @Override
            public void onRetry(int retryNo) {
                Toast.makeText(getApplicationContext(), "Retrying Operator List Data..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Called for bodies that are not JSON; it closes the spinner without telling the
                // user.
                super.onFailure(statusCode, headers, responseString, throwable);
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Toast.makeText(MobileRecharge.this, "Error in getting Operator List", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // finally makes the spinner close even if showing the toast throws.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Company.listFromJson turns the array into models; the adapter is cleared before
                // the parsed companies are added, and the spinner is then notified.
                ArrayList<Company> arrayData = Company.listFromJson(response);
                operatorAdapter.clear();
                operatorAdapter.addAll(arrayData);
                operatorAdapter.notifyDataSetChanged();
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                Log.d("Error", String.valueOf(response));
                try {
                    Toast.makeText(MobileRecharge.this, "Error in getting Operator List", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    progressDialog.dismiss();
                }
            }


            // Runs before the request is sent, so progressDialog is set before any other callback
            // dismisses it.
            public void onStart() {
                progressDialog = new ProgressDialog(MobileRecharge.this);
                progressDialog.setMessage("Loading Operator List !");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
        });
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Handles the two request codes this screen starts: 1 from Offer carrying "amount", and 20
        // from the contact picker; a result other than RESULT_OK leaves the fields untouched.
        super.onActivityResult(reqCode, resultCode, data);

        // Code 1 is handled outside the switch, so the switch only ever acts on code 20.
        if (reqCode == 1 && resultCode == RESULT_OK) {

            // Offer sets this extra from the chosen plan before finishing with RESULT_OK, and it
            // replaces whatever amount was typed.
            String result = data.getStringExtra("amount");
            Log.e("MobileRecharge", result);
            amountInput.setText(result);
        }


        switch (reqCode) {
            case 20:
                if (resultCode == RESULT_OK) {
                    Uri contactData = data.getData();
                    // managedQuery ties this cursor's lifecycle to the activity, which is why only
                    // the phones cursor is closed here.
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    // Only the first row of the picked contact is used; HAS_PHONE_NUMBER is read
                    // as text and is "1" when the contact has at least one number.
                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        if (hasPhone.equalsIgnoreCase("1")) {
                            // Looks up the phone rows for that contact by CONTACT_ID; when there
                            // are several, only the first is taken.
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                            phones.moveToFirst();
                            // "data1" is the column that Phone.NUMBER names.
                            String cNumber = phones.getString(phones.getColumnIndex("data1"));
                            // Removes spaces and "+91", so a stored "+91 12345 67890" becomes
                            // "1234567890", the 10 characters the validation expects; dashes or a
                            // leading 0 are kept and will fail that check.
                            cNumber = cNumber.replace(" ", "");
                            cNumber = cNumber.replace("+91", "");
                            mobileInput.setText(cNumber);
                            phones.close();
                            System.out.println("number is:" + cNumber);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_recharge);

        // Uses the same preferences the login screen writes; if nobody has signed in, both are
        // empty strings and are still sent to the server.
        final SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        username = sharedPreferences.getString("username", "");
        password = sharedPreferences.getString("password", "");

        mobileInput = (EditText) findViewById(R.id.edittxt_mobile_no);
        amountInput = (EditText) findViewById(R.id.edittxt_amt);
        rechargeButton = (Button) findViewById(R.id.do_recharge);
        operatorSpinner = (Spinner) findViewById(R.id.spinner_operator);
        checkOffersButton = (Button) findViewById(R.id.check_roffer);
        selectContactView = (TextView) findViewById(R.id.txt_select_contact);
        Typeface face = Typeface.createFromAsset(getAssets(), "OpenSans.ttf");
        mobileInput.setTypeface(face);
        amountInput.setTypeface(face);
        operators = new ArrayList<>();
        operatorAdapter = new CompanyAdapter(this, 0, R.layout.list_item, operators);
        // The spinner starts empty and is filled only when loadOperators at the end of onCreate
        // succeeds.
        operatorSpinner.setAdapter(operatorAdapter);
        selectContactView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // The result comes back in onActivityResult under code 20.
                startActivityForResult(intent, 20);
            }
        });
        checkOffersButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getSelectedItem is null while the list is still loading or empty, and the null
                // checks turn that into empty codes, giving the "Please Select Mobile Operator"
                // message.
                Company selectedOperator = (Company) operatorSpinner.getSelectedItem();
                String mobile_no = mobileInput.getText().toString();
                String amount = amountInput.getText().toString();
                String operatorCode = selectedOperator == null ? "" : selectedOperator.getCode();
                String provider = selectedOperator == null ? "" : selectedOperator.getProvider();
                if (mobile_no.length() != 10) {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile No.", Toast.LENGTH_LONG).show();
                } else if (operatorCode.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Select Mobile Operator", Toast.LENGTH_LONG).show();
                } else if (provider.equals("")) {
                    Toast.makeText(getApplicationContext(), "Offers are not available for this Operator", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(MobileRecharge.this, Offer.class);
                    intent.putExtra("mobile_no", mobile_no);
                    // The provider value, not the operator code, travels under the "operator_code"
                    // extra that Offer reads.
                    intent.putExtra("operator_code", provider);
                    // Request code 1 routes the returned amount to the matching branch in
                    // onActivityResult.
                    startActivityForResult(intent, 1);
                }
            }
        });

        rechargeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Company selectedOperator = (Company) operatorSpinner.getSelectedItem();
                final String mobile_no = mobileInput.getText().toString();
                final String amount = amountInput.getText().toString();
                final String operatorCode = selectedOperator == null ? "" : selectedOperator.getCode();
                if (mobile_no.length() != 10) {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile No.", Toast.LENGTH_LONG).show();
                } else if (amount.length() == 1 || amount.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Recharge Amount", Toast.LENGTH_LONG).show();
                } else if (operatorCode.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Select Mobile Operator", Toast.LENGTH_LONG).show();
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(MobileRecharge.this);
                    // The request is sent only from the dialog's Recharge button; Cancel just
                    // closes it.
                    builder.setTitle("Recharge?")
                            .setMessage("Do you want to Recharge ?")
                            .setIcon(R.drawable.checkimg)
                            .setPositiveButton("Recharge", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, final int whichButton) {
                                    // Uses the values captured when the button was tapped, so
                                    // edits made while the dialog is open are not sent.
                                    requestParams.put("username", username);
                                    requestParams.put("pwd", password);
                                    requestParams.put("number", mobile_no);
                                    requestParams.put("amount", amount);
                                    requestParams.put("operator", operatorCode);
                                    // This four-argument show creates a dialog the user cannot
                                    // cancel, so it stays until a callback dismisses it.
                                    final ProgressDialog progressDialog = ProgressDialog.show(MobileRecharge.this, "", "Recharging...", true);
                                    AsyncHttpClient client = new AsyncHttpClient();
                                    client.setTimeout(60000);
                                    client.setResponseTimeout(60000);
                                    // Zero retries, so a recharge post is never resent
                                    // automatically; a failed attempt sends the user to the
                                    // recharge history instead.
                                    client.setMaxRetriesAndTimeout(0, 60000);
                                    client.post(apiConfig.baseUrl + "recharge", requestParams, new AsyncHttpResponseHandler() {
                                        public void onStart() {
                                            // Clicks stay disabled until a success arrives or the
                                            // failure dialog's OK is pressed.
                                            rechargeButton.setClickable(false);
                                        }

                                        @Override
                                        public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
                                            // The outcome is unknown after a failure, so the
                                            // message points to the history, and the button is
                                            // re-enabled only from the OK button.
                                            progressDialog.dismiss();
                                            AlertDialog.Builder builder = new AlertDialog.Builder(MobileRecharge.this);
                                            builder.setMessage("Problem with Internet Connection ! Please Check Recharge History");
                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    rechargeButton.setClickable(true);
                                                }
                                            });
                                            AlertDialog dialog = builder.create();
                                            dialog.show();
                                        }

                                        @Override
                                        public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
                                            // Any success response counts here whatever it says
                                            // about the recharge: the fields are cleared and the
                                            // raw body is shown as the dialog message.
                                            progressDialog.dismiss();
                                            rechargeButton.setClickable(true);
                                            String response = new String(responseBody);
                                            mobileInput.setText("");
                                            amountInput.setText("");
                                            AlertDialog.Builder builder = new AlertDialog.Builder(MobileRecharge.this);
                                            builder.setMessage(response);
                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    rechargeButton.setClickable(true);
                                                }
                                            });
                                            AlertDialog dialog = builder.create();
                                            dialog.show();

                                            Log.i("Url Response", response);

                                        }
                                    });


                                }
                            })
                            .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, final int whichButton) {
                                }
                            }).show();
                }
            }
        });
        // Called last so that all views and the adapter exist before any callback uses them.
        loadOperators();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mobile_recharge, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action; other items get the default handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

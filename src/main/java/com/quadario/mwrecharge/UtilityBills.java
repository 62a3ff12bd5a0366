/*
 * Screen for paying utility bills. It loads the operator list into a spinner, lets the user look
 * up bill details for a number by opening Offer, and posts a recharge after validation and
 * confirmation. Credentials come from the "MyPref" preferences and go with the operator list and
 * recharge requests. onCreate must build operatorAdapter before calling loadOperatorList, since
 * the list response writes straight into it. The recharge button is blocked while a recharge is in
 * flight and freed by the response handlers.
 */
package com.quadario.mwrecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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

public class UtilityBills extends AppCompatActivity {
    EditText mobileField, amountField,customerNameField;
    Spinner operatorSpinner;
    Button rechargeButton,checkBillButton;
    String username, password;
    ArrayList<Company> operatorList;

    CompanyAdapter operatorAdapter;
    ApiConfig config = new ApiConfig();
    /**
     * Used only by the recharge post. Each confirmation puts the same six keys, replacing their
     * earlier values.
     */
    RequestParams request = new RequestParams();
    /**
     * Uses its own parameter object, so the shared request field is not touched. The URL ends
     * in "company_list/3".
     */
    public void loadOperatorList() {

        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("pwd", password);
        AsyncHttpClient client = new AsyncHttpClient();
        // Allows up to 5 retries with a 15000 ms timeout setting, and each retry shows a toast
        // through onRetry.
        client.setMaxRetriesAndTimeout(5, 15000);

        client.get(config.baseUrl + "company_list/3", params, new JsonHttpResponseHandler() {
            // Created in onStart, so every handler below that dismisses it relies on onStart
            // having run first.
            private ProgressDialog progressDialog;

            @Override
            public void onRetry(int retryNo) {
                Toast.makeText(getApplicationContext(), "Retrying Operator List Data..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                // String.valueOf turns a null errorResponse into "null" instead of throwing.
                Log.d("Error", String.valueOf(errorResponse));
                try {

                    Toast.makeText(UtilityBills.this, "Error in getting Operator List", Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // finally closes the dialog even if showing the toast throws.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Company.listFromJson turns the array into models. The adapter is cleared first
                // so that a reload does not duplicate operators.
                ArrayList<Company> operators = Company.listFromJson(response);
                operatorAdapter.clear();
                operatorAdapter.addAll(operators);
                operatorAdapter.notifyDataSetChanged();
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject errorResponse) {
                super.onSuccess(statusCode, headers, errorResponse);

                try {

                    Toast.makeText(UtilityBills.this, "Error in getting Operator List", Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onStart() {
                // A new dialog is made for each request, in the callback that runs before the
                // request is sent.
                progressDialog = new ProgressDialog(UtilityBills.this);
                progressDialog.setMessage("Loading Operator List !");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utility_bills);

        // Missing credentials fall back to empty strings and are sent as they are.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        username = sp.getString("username", "");
        password = sp.getString("password", "");

        mobileField = (EditText) findViewById(R.id.edittxt_mobile_no);
        customerNameField = (EditText) findViewById(R.id.edittxt_customer_name);
        amountField = (EditText) findViewById(R.id.edittxt_amt);
        operatorSpinner = (Spinner) findViewById(R.id.spinner_operator);
        rechargeButton = (Button) findViewById(R.id.do_recharge);
        checkBillButton = (Button) findViewById(R.id.check_bill);
        // Only the mobile and amount fields get the asset font.
        Typeface myFont = Typeface.createFromAsset(getAssets(), "OpenSans.ttf");
        mobileField.setTypeface(myFont);
        amountField.setTypeface(myFont);

        operatorList = new ArrayList<>();

        // Must exist before loadOperatorList runs, because its success handler clears and fills
        // this adapter.
        operatorAdapter = new CompanyAdapter(UtilityBills.this, 0, R.layout.list_item, operatorList);


        operatorSpinner.setAdapter(operatorAdapter);

        checkBillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Null when no operators are loaded. The lines below turn that into an empty code
                // and provider.
                Company company = (Company) operatorSpinner.getSelectedItem();

                String mobile = mobileField.getText().toString();

                String operatorCode = company == null ? "" : company.getCode();
                String provider = company == null ? "" : company.getProvider();

                // Bill lookup needs at least 5 characters, fewer than the 8 that a recharge
                // requires. The checks run in order, so only the first failing rule is reported.
                if (mobile.length() < 5) {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile No.", Toast.LENGTH_LONG).show();
                } else if (operatorCode.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Select Mobile Operator", Toast.LENGTH_LONG).show();
                } else if (provider.equals("")) {
                    Toast.makeText(getApplicationContext(), "Bill Info are not available for this Operator", Toast.LENGTH_LONG).show();
                } else {

                    Intent intent = new Intent(UtilityBills.this, Offer.class);
                    intent.putExtra("mobile_no", mobile);
                    // The provider, not the operator code, is sent under the operator_code extra.
                    intent.putExtra("operator_code", provider);
                    // Request code 1 identifies this launch when Offer returns a result.
                    startActivityForResult(intent, 1);


                }
            }
        });

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Company company = (Company) operatorSpinner.getSelectedItem();

                final String mobile = mobileField.getText().toString();
                final String customerName = customerNameField.getText().toString();
                final String amount = amountField.getText().toString();

                final String operatorCode = company == null ? "" : company.getCode();

                // A recharge needs at least 8 characters, so a 7-digit number is rejected.
                if (mobile.length() < 8) {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile No.", Toast.LENGTH_LONG).show();
                } else if (amount.length() == 1 || amount.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Recharge Amount", Toast.LENGTH_LONG).show();
                } else if (operatorCode.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Select Bill Operator", Toast.LENGTH_LONG).show();
                } else {

                    AlertDialog.Builder rechargeConfirm = new AlertDialog.Builder(UtilityBills.this);
                    rechargeConfirm.setTitle("Recharge?");
                    rechargeConfirm.setMessage("Do you want to Recharge ?");
                    rechargeConfirm.setIcon(R.drawable.checkimg);

                    // The request is built only after confirmation, from values captured when
                    // Recharge was tapped.
                    rechargeConfirm.setPositiveButton("Recharge", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            request.put("username", username);
                            request.put("pwd", password);
                            request.put("number", mobile);
                            request.put("name",customerName);
                            request.put("amount", amount);
                            request.put("operator", operatorCode);
                            final ProgressDialog dialog = ProgressDialog.show(UtilityBills.this, "", "Recharging...", true);

                            AsyncHttpClient client = new AsyncHttpClient();
                            // Timeouts are 60 * 1000 = 60000 ms, and with zero retries a slow
                            // request is not sent a second time.
                            client.setTimeout(60 * 1000);
                            client.setResponseTimeout(60 * 1000);
                            client.setMaxRetriesAndTimeout(0, 60 * 1000);
                            client.post(config.baseUrl + "recharge", request, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    dialog.dismiss();
                                    // Freed here and again by the response alert's OK button.
                                    rechargeButton.setClickable(true);
                                    // Mobile and amount are cleared; the customer name and the
                                    // selected operator stay.
                                    mobileField.setText("");
                                    amountField.setText("");
                                    String s = new String(responseBody);
                                    AlertDialog.Builder responseDialog = new AlertDialog.Builder(UtilityBills.this);
                                    responseDialog.setMessage(s);
                                    responseDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            rechargeButton.setClickable(true);

                                        }
                                    });
                                    responseDialog.create().show();
                                    Log.i("Url Response", s);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // At this point dialog is still the progress dialog. The
                                    // builder declared on the next line shadows it from that line
                                    // on.
                                    dialog.dismiss();
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(UtilityBills.this);
                                    // Points the user to recharge history, since a failure
                                    // callback can follow a request the server already handled.
                                    dialog.setMessage("Problem with Internet Connection ! Please Check Recharge History");
                                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // On the failure path, only this OK restores
                                            // clickability.
                                            rechargeButton.setClickable(true);
                                        }
                                    });
                                    dialog.create().show();
                                }

                                @Override
                                public void onStart() {
                                    // Blocks repeat taps while the recharge is in flight.
                                    rechargeButton.setClickable(false);
                                }
                            });


                        }
                    });


                    rechargeConfirm.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

                    rechargeConfirm.show();


                }
            }
        });

        // Runs after the adapter is attached, so the response has somewhere to go.
        loadOperatorList();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_utility_bills, menu);
        // Returning true keeps the inflated menu shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

/*
 * DTH recharge form. It loads an operator list into a spinner, checks the number, amount and
 * operator, and after a confirmation dialog posts a recharge request and shows the server's reply.
 * onCreate reads the credentials into fields that loadOperators and both click handlers use, so it
 * sets them before calling loadOperators. The customer-details button starts Offer with the
 * selected operator's provider value under request code 1. The recharge button is disabled while
 * its request is in flight and re-enabled on success or when either result dialog is dismissed
 * with OK.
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

public class DthRecharge extends AppCompatActivity {

    EditText mobileNoInput;
    EditText amountInput;
    Spinner operatorSpinner;
    Button rechargeButton;
    Button customerDetailsButton;

    String username;
    String password;

    /**
     * Backing list of operatorAdapter. loadOperators replaces its contents through the adapter
     * rather than assigning a new list.
     */
    ArrayList<Company> operatorList;
    CompanyAdapter operatorAdapter;

    ApiConfig apiConfig = new ApiConfig();
    /**
     * Kept as a field and reused for every recharge. All five keys are put again before each post,
     * and put replaces the value for an existing key, so earlier values are overwritten.
     */
    RequestParams rechargeParams = new RequestParams();

    /**
     * Sends a GET to "company_list/2" with the credentials as query parameters. The client retries
     * up to 5 times with a 15000 ms timeout. A progress dialog opens in onStart and is dismissed
     * on every terminal callback.
     */
    public void loadOperators() {

        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("pwd", password);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(5, 15000);

        client.get(apiConfig.baseUrl + "company_list/2", params, new JsonHttpResponseHandler() {

            // Created in onStart, which the library calls before the request is sent, so it is
            // already set when any success or failure callback dismisses it.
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
                Log.d("Error", String.valueOf(errorResponse));
                try {
                    Toast.makeText(DthRecharge.this, "Error in getting Operator List", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                ArrayList<Company> newOptrList = Company.listFromJson(response);

                // Clearing before addAll keeps repeated loads from duplicating operators.
                operatorAdapter.clear();

                operatorAdapter.addAll(newOptrList);
                operatorAdapter.notifyDataSetChanged();

                progressDialog.dismiss();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject errorResponse) {
                super.onSuccess(statusCode, headers, errorResponse);
                try {
                    Toast.makeText(DthRecharge.this, "Error in getting Operator List", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onStart() {
                progressDialog = new ProgressDialog(DthRecharge.this);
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
        setContentView(R.layout.activity_dth_recharge);

        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        username = pref.getString("username", "");
        password = pref.getString("password", "");

        mobileNoInput = (EditText) findViewById(R.id.edittxt_mobile_no);
        amountInput = (EditText) findViewById(R.id.edittxt_amt);
        operatorSpinner = (Spinner) findViewById(R.id.spinner_operator);
        rechargeButton = (Button) findViewById(R.id.do_recharge);
        customerDetailsButton = (Button) findViewById(R.id.get_customer_details);

        Typeface myFont = Typeface.createFromAsset(getAssets(), "OpenSans.ttf");
        mobileNoInput.setTypeface(myFont);
        amountInput.setTypeface(myFont);

        operatorList = new ArrayList<>();
        operatorAdapter = new CompanyAdapter(this, 0, R.layout.list_item, operatorList);
        operatorSpinner.setAdapter(operatorAdapter);

        customerDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getSelectedItem returns null when the spinner is empty, for example before
                // loading finishes or after it fails. Code and provider then fall back to "", so
                // the checks below reject the tap.
                Company selectedOperator = (Company) operatorSpinner.getSelectedItem();

                String mobileNo = mobileNoInput.getText().toString();
                String operatorCode = selectedOperator == null ? "" : selectedOperator.getCode();
                String provider = selectedOperator == null ? "" : selectedOperator.getProvider();

                // Only length is checked: "1234567" (7 characters) is rejected and "12345678"
                // passes.
                if (mobileNo.length() < 8) {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Dth No.", Toast.LENGTH_LONG).show();
                } else if (operatorCode.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Select Mobile Operator", Toast.LENGTH_LONG).show();
                } else if (provider.equals("")) {
                    Toast.makeText(getApplicationContext(), "Offers are not available for this Operator", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(DthRecharge.this, Offer.class);
                    intent.putExtra("mobile_no", mobileNo);
                    // The provider value, not the operator code, is sent under the "operator_code"
                    // extra. An operator with an empty provider is stopped above with the
                    // no-offers message.
                    intent.putExtra("operator_code", provider);
                    startActivityForResult(intent, 1);

                }
            }
        });

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Company selectedOperator = (Company) operatorSpinner.getSelectedItem();

                final String mobileNo = mobileNoInput.getText().toString();
                final String amount = amountInput.getText().toString();
                final String operatorCode = selectedOperator == null ? "" : selectedOperator.getCode();

                // Same 8-character minimum as the customer-details check.
                if (mobileNo.length() < 8) {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile No.", Toast.LENGTH_LONG).show();
                } else if (amount.length() == 1 || amount.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Recharge Amount", Toast.LENGTH_LONG).show();
                } else if (operatorCode.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Select DTH Operator", Toast.LENGTH_LONG).show();
                } else {

                    AlertDialog.Builder adb = new AlertDialog.Builder(DthRecharge.this);
                    adb.setTitle("Recharge?");
                    adb.setMessage("Do you want to Recharge ?");

                    adb.setIcon(R.drawable.checkimg);

                    // Parameters are filled and the request starts only when the user confirms.
                    // Cancel does nothing.
                    adb.setPositiveButton("Recharge", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            rechargeParams.put("username", username);
                            rechargeParams.put("pwd", password);
                            rechargeParams.put("number", mobileNo);
                            rechargeParams.put("amount", amount);
                            rechargeParams.put("operator", operatorCode);

                            final ProgressDialog rechargeDialog = ProgressDialog.show(DthRecharge.this, "", "Recharging...", true);

                            AsyncHttpClient client = new AsyncHttpClient();
                            // Connect and response timeouts are 60 seconds, and the retry count is
                            // 0. The client therefore never resends a recharge on its own: one
                            // confirmation sends at most one recharge POST.
                            client.setTimeout(60000);
                            client.setResponseTimeout(60000);
                            client.setMaxRetriesAndTimeout(0, 60000);

                            client.post(apiConfig.baseUrl + "recharge", rechargeParams, new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {


                                    // Inputs are cleared only on success. After a failure the
                                    // number and amount stay filled in.
                                    rechargeDialog.dismiss();
                                    rechargeButton.setClickable(true);
                                    mobileNoInput.setText("");
                                    amountInput.setText("");

                                    String s = new String(bytes);

                                    AlertDialog.Builder adb = new AlertDialog.Builder(DthRecharge.this);
                                    // The raw response body is shown as plain text, without HTML
                                    // rendering.
                                    adb.setMessage(s);
                                    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            rechargeButton.setClickable(true);
                                        }
                                    });
                                    AlertDialog ad = adb.create();
                                    ad.show();

                                    Log.i("Url Response", s);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

                                    rechargeDialog.dismiss();

                                    AlertDialog.Builder adb = new AlertDialog.Builder(DthRecharge.this);
                                    // Failure includes timeouts, where the server may still have
                                    // processed the request, so the message points to the recharge
                                    // history instead of suggesting a retry.
                                    adb.setMessage("Problem with Internet Connection ! Please Check Recharge History");
                                    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            rechargeButton.setClickable(true);
                                        }
                                    });
                                    AlertDialog ad = adb.create();
                                    ad.show();

                                }

                                @Override
                                public void onStart() {

                                    // Disabling clicks for the duration of the request stops a
                                    // second tap from starting another recharge dialog.
                                    rechargeButton.setClickable(false);
                                }
                            });
                        }
                    });
                    adb.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    adb.show();

                }
            }
        });


        // Called last, after the adapter is attached to the spinner, because the success callback
        // writes into operatorAdapter.
        loadOperators();


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dth_recharge, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

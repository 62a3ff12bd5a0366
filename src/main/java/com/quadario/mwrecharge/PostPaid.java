/*
 * Lets the user submit a postpaid recharge for a mobile number. onCreate wires the form to a
 * spinner whose CompanyAdapter starts empty, then calls loadOperators, which fetches the operator
 * list and replaces the adapter's content. Tapping the recharge button checks the number, the
 * amount and the selected operator, then asks for confirmation. Only after confirmation are the
 * stored credentials and form values posted to the recharge endpoint. While that post runs, the
 * button is unclickable; it becomes clickable again on success, and on failure only when the user
 * dismisses the error dialog.
 */
package com.quadario.mwrecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class PostPaid extends AppCompatActivity {
    EditText mobileNoField, amountField;
    Spinner operatorSpinner;
    Button rechargeButton, checkOfferButton;
    /**
     * Read once in onCreate and reused by both the operator request and the recharge request, so
     * they must be set before loadOperators runs.
     */
    String username, password;
    /**
     * Backing list handed to operatorAdapter; later updates go through the adapter, not this
     * field.
     */
    ArrayList<Company> operators;
    CompanyAdapter operatorAdapter;
    ApiConfig config = new ApiConfig();
    /**
     * Shared by every recharge post; each confirmed recharge puts all five keys again before
     * sending.
     */
    RequestParams params = new RequestParams();

    /**
     * Fetches operators with a GET that carries the credentials. onStart creates the progress
     * dialog, and each success and failure callback dismisses it, so the dialog covers the screen
     * only while the request is in flight.
     */
    public void loadOperators(){
        // This local object shadows the field, so operator-list keys never mix with the recharge
        // parameters.
        RequestParams params = new RequestParams();
        params.put("username",username);
        params.put("pwd",password);

        AsyncHttpClient client=new AsyncHttpClient();

        // Allows up to five retries; each one shows the toast in onRetry.
        client.setMaxRetriesAndTimeout(5, 15000);
        client.get(config.baseUrl+"company_list/6", params, new JsonHttpResponseHandler() {
            private ProgressDialog progressDialog;

            @Override
            public void onRetry(int retryNo) {
                Toast.makeText(getApplicationContext(), "Retrying Operator List Data..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Non-JSON failure: the dialog is dismissed but no message is shown.
                super.onFailure(statusCode, headers, responseString, throwable);
                progressDialog.dismiss();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                // String.valueOf turns a null errorResponse into the text null instead of
                // throwing.
                Log.d("Error", String.valueOf(errorResponse));
                try{
                    Toast.makeText(PostPaid.this, "Error in getting Operator List", Toast.LENGTH_LONG).show();

                }catch(Exception e){
                    e.printStackTrace();
                }
                finally{
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Converts the array into Company objects; this local list shadows the operators
                // field.
                ArrayList<Company> operators = Company.listFromJson(response);
                // Clearing before addAll replaces the previous content, so a repeated load never
                // duplicates operators.
                operatorAdapter.clear();
                operatorAdapter.addAll(operators);
                operatorAdapter.notifyDataSetChanged();
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject errorResponse) {
                super.onSuccess(statusCode, headers, errorResponse);
                try{
                    Toast.makeText(PostPaid.this, "Error in getting Operator List", Toast.LENGTH_LONG).show();

                }catch(Exception e){
                    e.printStackTrace();
                }
                finally{
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onStart() {
                // onStart runs before any other callback, which is why the other callbacks can
                // rely on progressDialog being set.
                progressDialog = new ProgressDialog(PostPaid.this);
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
        setContentView(R.layout.activity_mobile_recharge);

        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        username = pref.getString("username", "");
        password = pref.getString("password", "");


        mobileNoField = (EditText) findViewById(R.id.edittxt_mobile_no);
        amountField = (EditText) findViewById(R.id.edittxt_amt);
        operatorSpinner = (Spinner) findViewById(R.id.spinner_operator);
        rechargeButton = (Button) findViewById(R.id.do_recharge);
        checkOfferButton = (Button) findViewById(R.id.check_roffer);

        // GONE hides the offer button and also removes the space it would take in the layout.
        checkOfferButton.setVisibility(View.GONE);

        // OpenSans.ttf is loaded from the app's assets; createFromAsset throws if the file is not
        // there.
        Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans.ttf");

        mobileNoField.setTypeface(tf);
        amountField.setTypeface(tf);

        operators = new ArrayList<>();
        // Starts empty; until loadOperators succeeds the spinner has no items and getSelectedItem
        // returns null.
        operatorAdapter = new CompanyAdapter(this, 0, R.layout.list_item, operators);
        operatorSpinner.setAdapter(operatorAdapter);

        rechargeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Confirm Recharge Dialog
                String operator, mobileNo, amount;
                // Null when the spinner is empty; the ternary below maps that to an empty code.
                Company selectedOperator = (Company) operatorSpinner.getSelectedItem();

                mobileNo = mobileNoField.getText().toString();
                amount = amountField.getText().toString();
                operator = selectedOperator == null ? "" : selectedOperator.getCode();

                // Exactly ten characters are required, so 9 or 11 characters are rejected.
                if (mobileNo.length() != 10) {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile No.", Toast.LENGTH_LONG).show();
                } else if (amount.length() == 1 || amount.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Recharge Amount", Toast.LENGTH_LONG).show();
                } else if (operator.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Select PostPaid Operator", Toast.LENGTH_LONG).show();
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PostPaid.this);
                    builder.setTitle("Recharge?");
                    builder.setMessage("Do you want to Recharge ?");
                    builder.setIcon(R.drawable.checkimg);
                    // Copied into finals so the confirmation listener can capture them.
                    final String finalOperator = operator;
                    final String finalMobileNo = mobileNo;
                    final String finalAmount = amount;
                    builder.setPositiveButton("Recharge", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // put replaces any earlier value under the same key, so the shared
                            // field carries only the latest form values.
                            params.put("username", username);
                            params.put("pwd", password);
                            params.put("number", finalMobileNo);
                            params.put("amount",finalAmount);
                            params.put("operator", finalOperator);

                            final ProgressDialog progressDialog;
                            // An untitled, indeterminate dialog that either result callback
                            // dismisses.
                            progressDialog = ProgressDialog.show(PostPaid.this, "","Recharging...", true);

                            AsyncHttpClient client = new AsyncHttpClient();
                            client.setTimeout(60000);
                            client.setResponseTimeout(60000);
                            // With zero retries the recharge post is sent once; after a failure
                            // the dialog points the user to the history instead of resending.
                            client.setMaxRetriesAndTimeout(0, 60000);
                            client.post(config.baseUrl + "recharge", params, new AsyncHttpResponseHandler() {

                                // Making the button unclickable before the request leaves stops a
                                // second tap from starting another recharge while this one runs.
                                @Override
                                public void onStart() {
                                    //before send
                                    rechargeButton.setClickable(false);

                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                    progressDialog.dismiss();
                                    // The button is clickable again at once on success; the OK
                                    // handler below sets the same state again.
                                    rechargeButton.setClickable(true);

                                    // The fields are cleared only on success, so after a failure
                                    // the same values are still there to send again.
                                    mobileNoField.setText("");
                                    amountField.setText("");

                                    // The raw response body becomes the dialog text, decoded with
                                    // the platform's default charset.
                                    String response = new String(responseBody);
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(PostPaid.this);
                                    // Setting Dialog Message
                                    alertDialog.setMessage(response);
                                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            rechargeButton.setClickable(true);
                                        }
                                    });
                                    // Showing Alert Message
                                    alertDialog.create().show();

                                    Log.i("Url Response", response);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                                    // On failure the button stays unclickable until OK is pressed
                                    // in this dialog.
                                    progressDialog.dismiss();
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(PostPaid.this);
                                    // Setting Dialog Message
                                    alertDialog.setMessage("Problem with Internet Connection ! Please Check Recharge History");
                                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            rechargeButton.setClickable(true);
                                        }
                                    });
                                    // Showing Alert Message
                                    alertDialog.create().show();

                                }
                            });
                        }
                    });
                    // Cancel only closes the dialog; nothing has been sent at this point.
                    builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            }
        });

        // Called last, after the adapter is attached to the spinner, so the loaded operators
        // appear there directly.
        loadOperators();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_post_paid, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; other items go to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

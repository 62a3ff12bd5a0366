/*
 * Shows offers or account details for the number and provider passed in by MobileRecharge, fetched
 * from an external offers service. A response with a non-empty "plans" array fills OfferAdapter;
 * one with "bill_info" or "user_info" turns each key and value into a Bill and switches the list
 * over to BillAdapter. When OfferAdapter reports an amount through the StringCallback, the screen
 * returns it as the "amount" extra with RESULT_OK and finishes, which lands in MobileRecharge
 * under request code 1.
 */
package com.quadario.mwrecharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.quadario.mwrecharge.adapters.BillAdapter;
import com.quadario.mwrecharge.adapters.OfferAdapter;
import com.quadario.mwrecharge.models.Bill;
import com.quadario.mwrecharge.models.Plan;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Offer extends AppCompatActivity {

    String username;
    String password;
    String mobileNo;
    String operatorCode;
    ArrayList<Plan> plans = new ArrayList<>();
    /**
     * plans is handed to OfferAdapter when it is built, while billItems backs BillAdapter and is
     * only added to.
     */
    ArrayList<Bill> billItems = new ArrayList<>();
    OfferAdapter offerAdapter;
    BillAdapter billAdapter;
    /**
     * One RecyclerView shows either adapter; the success handler decides which one.
     */
    RecyclerView offerList;

    /**
     * Issues a single GET whose query string carries the mobile number and operator without URL
     * encoding, so both must contain no characters that need escaping.
     */
    public void loadOffers() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Up to 5 retries with 30000 ms as the retry timeout, and a 15000 ms timeout for each
        // attempt.
        client.setMaxRetriesAndTimeout(5, 30000);
        client.setTimeout(15000);
        // The mwrecharge.offersUrl system property can replace the base address, and the same
        // query is appended to whichever base is used; String.concat throws on null, so both
        // extras must be present.
        String url = System.getProperty("mwrecharge.offersUrl", "http://roffers.in/api").concat("?token=YOUR_API_TOKEN&mobile=").concat(mobileNo).concat("&operator=".concat(operatorCode));
        client.get(url, new JsonHttpResponseHandler() {
            private ProgressDialog progressDialog;

            @Override
            public void onRetry(int retryNo) {
                Toast.makeText(getApplicationContext(), "Retrying Operator List Data..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Called for bodies that are not JSON; it only closes the spinner.
                super.onFailure(statusCode, headers, responseString, throwable);
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                // Failures that carry a JSON object, or no body, show a toast and close the
                // spinner.
                try {
                    Toast.makeText(Offer.this, "Error in getting Operator List", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // A top-level array is not read; the adapter is only refreshed with the plans it
                // already holds.
                super.onSuccess(statusCode, headers, response);
                offerAdapter.notifyDataSetChanged();
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Proceeds only when "is_error" is present and false; after that, plans take
                    // priority over bill_info, and bill_info over user_info.
                    if (response.has("is_error")) {
                        if (!response.getBoolean("is_error")) {
                            if (response.has("plans") && response.getJSONArray("plans").length() > 0) {
                                Log.d("Response", response.getJSONArray("plans").toString());
                                // The parsed plans go to the adapter through setPlans, and that
                                // adapter is already attached to offerList.
                                offerAdapter.setPlans(Plan.listFromJson(response.getJSONArray("plans")));
                                offerAdapter.notifyDataSetChanged();
                                Toast.makeText(Offer.this, "Roffer Updated", Toast.LENGTH_LONG).show();
                            } else if (response.has("bill_info")) {
                                Log.d("Response", response.getJSONObject("bill_info").toString());
                                JSONObject billData = response.getJSONObject("bill_info");
                                // Each key becomes one Bill row of key and value; getString turns
                                // non-string values into text, so a numeric 120 becomes "120".
                                Iterator<String> keys = billData.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    Log.e("ROFFERS", key + " == " + billData.getString(key));
                                    billItems.add(new Bill(key, billData.getString(key)));
                                }
                                // The adapter is attached after the rows are added, so BillAdapter
                                // holds the full list when it is shown.
                                offerList.setAdapter(billAdapter);
                            } else if (response.has("user_info")) {
                                Log.d("Response", response.getJSONObject("user_info").toString());
                                JSONObject billData = response.getJSONObject("user_info");
                                Iterator<String> keys = billData.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    Log.e("ROFFERS", key + " == " + billData.getString(key));
                                    billItems.add(new Bill(key, billData.getString(key)));
                                }
                                offerList.setAdapter(billAdapter);
                            } else {
                                Toast.makeText(Offer.this, "Error in getting Details from Server", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // If "error_msg" is missing, getString throws and the catch only
                            // prints the error, so the user sees no message.
                            Toast.makeText(Offer.this, "Error ".concat(response.getString("error_msg")), Toast.LENGTH_LONG).show();

                        }
                    } else {
                        Toast.makeText(Offer.this, "Error in getting Roffers", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Any parse error is swallowed, and finally always closes the spinner.
                    progressDialog.dismiss();
                }
            }


            // Runs before the request is sent, so progressDialog exists before any callback
            // dismisses it.
            public void onStart() {
                progressDialog = new ProgressDialog(Offer.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);

        Bundle extras = getIntent().getExtras();
        // Without extras the screen backs out at once, and return skips all setup so loadOffers
        // never runs.
        if(extras !=null)
        {
            mobileNo = extras.getString("mobile_no");
            operatorCode =extras.getString("operator_code");
        }
        else
        {
            onBackPressed();
            return;
        }
        final SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        username = sharedPreferences.getString("username", "");
        password = sharedPreferences.getString("password", "");
        offerList = (RecyclerView) findViewById(R.id.offer_list);
        offerList.setLayoutManager(new LinearLayoutManager(this));
        offerAdapter =
                new OfferAdapter(this, plans, new StringCallback() {
                    @Override
                    public void onResult(String response) {
                        // The callback's string is the plan amount; setResult must come before
                        // finish for MobileRecharge to receive it under request code 1.
                        Log.e("SendAmount", response);
                        // Hand the chosen amount back to the calling activity
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("amount", response);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                });
        offerList.setAdapter(offerAdapter);

        // Created up front but attached only when the response carries bill or user info.
        billAdapter =
                new BillAdapter(this, billItems);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // Rows animate in and out over 200 ms.
        itemAnimator.setAddDuration(200);
        itemAnimator.setRemoveDuration(200);
        offerList.setItemAnimator(itemAnimator);
        // Called after both adapters exist, since the success handler may use either one.
        loadOffers();
    }


}

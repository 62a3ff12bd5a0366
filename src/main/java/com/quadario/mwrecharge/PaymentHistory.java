/*
 * Shows a list of payment records fetched from the server. onCreate reads the saved username and
 * password and posts them to the path given in the intent extra secondUrl. While the request runs,
 * the list shows one placeholder row filled with "Loading". When a JSON array arrives, the success
 * callback clears the adapter, which drops the placeholder, and adds one PaymentRecord per
 * element. A failed request leaves the placeholder in place and shows an alert.
 */
package com.quadario.mwrecharge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHistory extends AppCompatActivity {
    /**
     * Supplies baseUrl, which is put in front of the request path below.
     */
    ApiConfig config=new ApiConfig();
    /**
     * Filled and sent only once, in onCreate.
     */
    RequestParams params = new RequestParams();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);

        // The caller picks the endpoint; this value is appended to config.baseUrl to form the
        // request URL.
        String secondUrl=getIntent().getStringExtra("secondUrl");

        // Credentials come from the private MyPref preferences; a missing entry is sent as an
        // empty string.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        final String username = pref.getString("username", "");
        final String password = pref.getString("password", "");

        final ArrayList<PaymentRecord> paymentRecords=new ArrayList<PaymentRecord>();
        // The network callbacks and the placeholder code all reach the list through this adapter
        // only.
        final PaymentAdapter adapter=new PaymentAdapter(this,paymentRecords);

        ListView view=(ListView)findViewById(R.id.list);

        params.put("username",username);
        params.put("pwd",password);

        AsyncHttpClient client=new AsyncHttpClient();

        // Connect and response timeouts are 60000 ms each, that is 60 seconds, and up to three
        // retries are allowed before onFailure runs.
        client.setTimeout(60000);
        client.setResponseTimeout(60000);
        client.setMaxRetriesAndTimeout(3, 60000);
        // post returns at once and the callbacks run later on the main thread, so the placeholder
        // added after this call is already in the list when a reply is handled.
        client.post(config.baseUrl+secondUrl,params, new JsonHttpResponseHandler()
                {

                    @Override
                    public void onStart() {
                        //before send

                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {


                        // Only the string-body failure is overridden; the alert shows one fixed
                        // connection message whatever the status code, and the Loading row stays
                        // visible.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PaymentHistory.this);

                        // Setting Dialog Message
                        alertDialog.setMessage("Problem with Internet Connection !");
                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });


                        // Showing Alert Message
                        alertDialog.create().show();
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        // Clearing first removes the Loading placeholder so only server rows
                        // remain.
                        adapter.clear();
                        try {

                            for (int i = 0; i < response.length(); i++) {

                                JSONObject jsonObject = response.getJSONObject(i);

                                String username = jsonObject.optString("username");
                                // A username equal to 6789, compared ignoring case, is shown as
                                // Admin; every other value is shown as received.
                                if(jsonObject.optString("username").equalsIgnoreCase("6789")){
                                    username = "Admin";
                                }
                                // optString gives an empty string for a missing key, so a row
                                // without amount shows just Rs.
                                String amount = "Rs."+jsonObject.optString("amount");
                                String bname = jsonObject.optString("businessname");
                                String addtime = jsonObject.optString("add_date");
                                 Log.i("data",addtime );
                                PaymentRecord item = new PaymentRecord(username, amount,addtime,bname);
                                adapter.add(item);
                            }
                        }
                        catch (JSONException j){
                            // A malformed element ends the loop; rows added before it stay in the
                            // list.
                            j.printStackTrace();
                        }
                    }
                }
        );

        // Placeholder that stays until onSuccess clears the adapter.
        PaymentRecord loading = new PaymentRecord("Loading","Loading","Loading","Loading");
        adapter.add(loading);
        view.setAdapter(adapter);




    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_payment_history, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; every other item falls through to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

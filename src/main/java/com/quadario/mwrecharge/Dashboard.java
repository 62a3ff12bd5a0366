/*
 * Main menu shown after login. It reads the stored credentials and user type from the "MyPref"
 * preferences, hides layout sections by user type, and sends each menu button to its own screen
 * with an Intent. loadBalance posts the credentials to the "balance" endpoint and fills the live
 * balance line and the scrolling message. It runs in onCreate and again in every onResume, so the
 * figure refreshes whenever a launched screen returns here. The check-balance button makes its own
 * request and shows the raw reply in a dialog. Logout removes the three stored keys and ends the
 * process.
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
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends AppCompatActivity {

    /**
     * Written only from loadBalance callbacks. onCreate assigns both views before its first
     * loadBalance call, so the callbacks always find them set.
     */
    TextView balanceText;
    TextView scrollMessageText;

    ApiConfig apiConfig = new ApiConfig();
    /**
     * Counts consecutive failed balance fetches. It is reset to 0 only after a reply in which both
     * "balance" and "message" parse.
     */
    int balanceRetries = 0;


    /**
     * Reads the credentials from preferences on every call instead of caching them. It also sends
     * json=true, which the check-balance request does not send, because this handler parses the
     * reply as a JSON object.
     */
    public void loadBalance() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        final String username = pref.getString("username", "");
        final String password = pref.getString("password", "");

        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("pwd", password);
        params.put("json", "true");
        AsyncHttpClient client = new AsyncHttpClient();
        // The AsyncHttpClient is created and called on the UI thread, so its handler callbacks run
        // there too, which lets them update views directly.
        client.post(apiConfig.baseUrl + "balance", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String s = new String(bytes);

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Log.i("Response", jsonObject.getString("balance"));
                    // Collapses every run of tabs and line breaks into one space so the message
                    // stays on a single line. For example, "Offer\r\n\tToday" becomes "Offer
                    // Today". If "balance" or "message" is missing, getString throws before any
                    // view changes, so the old text stays and the counter is not reset.
                    String message = jsonObject.getString("message").replaceAll("(\\t|\\r?\\n)+", " ");

                    scrollMessageText.setVisibility(View.VISIBLE);
                    scrollMessageText.setText(message);
                    // A TextView scrolls a marquee only while it is selected, so this starts the
                    // scroll when the layout sets marquee ellipsizing.
                    scrollMessageText.setSelected(true);

                    balanceText.setText("Balance : ₹ " + jsonObject.getString("balance"));
                    balanceRetries = 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.i("Url Response", s);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Retry up to 3 times in a row until the balance can be fetched
                balanceText.setText("Balance : ...");
                Toast.makeText(Dashboard.this, "Unable to Get Balance", Toast.LENGTH_SHORT).show();
                // Post-increment trace: the first failure tests 0<3 and retries, and so do the
                // second (1<3) and third (2<3). The fourth failure tests 3<3, stops, and leaves
                // the counter at 4. That makes four requests in total. Later calls, such as from
                // onResume, still send a request, but a failure will not retry until a success
                // resets the counter.
                if (balanceRetries++ < 3) loadBalance();
            }

            @Override
            public void onStart() {

            }
        });

    }



    /**
     * Every view is looked up before loadBalance is called, because its asynchronous callbacks
     * write to scrollMessageText and balanceText.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Button menuMobile = (Button)findViewById(R.id.menu_mobile);
        Button menuDth = (Button)findViewById(R.id.menu_dth);
        Button menuPostpaid = (Button)findViewById(R.id.menu_postpaid);
        Button menuUtility = (Button)findViewById(R.id.menu_utility);
        Button menuPaymentReport = (Button)findViewById(R.id.menu_paymentreport);
        Button menuRechargeReport = (Button)findViewById(R.id.menu_rechargereport);

        Button menuCheckBalance = (Button)findViewById(R.id.menu_check_balance);
        Button menuAddRetailer = (Button)findViewById(R.id.menu_add_retailer);

        Button menuTransfer = (Button)findViewById(R.id.menu_transfer);
        Button menuTransferReport = (Button)findViewById(R.id.menu_transferreport);
        Button menuComplain = (Button)findViewById(R.id.menu_complain);

        Button menuSettings = (Button)findViewById(R.id.menu_settings);
        Button menuLogout = (Button)findViewById(R.id.menu_logout);

        LinearLayout distLayout = (LinearLayout)findViewById(R.id.isdist);
        LinearLayout masterDistLayout = (LinearLayout)findViewById(R.id.ismasterdist);

        scrollMessageText = (TextView) findViewById(R.id.txt_scrollmsg);
        balanceText = (TextView) findViewById(R.id.livebal);

        // Same preference file and keys that loadBalance reads and that logout removes. A missing
        // user type defaults to "agent", which hides the distributor section.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        final String username = pref.getString("username", "");
        final String password = pref.getString("password", "");
        String userType = pref.getString("usertype", "agent");

        loadBalance();

        // The match ignores case. "agent" hides the isdist block, "MasterDealer" hides the
        // ismasterdist block and the add-retailer button, and any other value leaves every section
        // visible.
        if(userType.equalsIgnoreCase("agent")) {

            distLayout.setVisibility(View.GONE);

        }
        else if(userType.equalsIgnoreCase("MasterDealer")){

            masterDistLayout.setVisibility(View.GONE);
            menuAddRetailer.setVisibility(View.GONE);

        }

        // The font is loaded from assets once and the same Typeface is shared by the message line
        // and all buttons.
        Typeface myFont = Typeface.createFromAsset(getAssets(), "OpenSans.ttf");
        scrollMessageText.setTypeface(myFont);
        menuMobile.setTypeface(myFont);
        menuDth.setTypeface(myFont);
        menuPostpaid.setTypeface(myFont);
        menuUtility.setTypeface(myFont);
        menuPaymentReport.setTypeface(myFont);
        menuRechargeReport.setTypeface(myFont);
        menuCheckBalance.setTypeface(myFont);
        menuAddRetailer.setTypeface(myFont);
        menuTransfer.setTypeface(myFont);
        menuTransferReport.setTypeface(myFont);
        menuSettings.setTypeface(myFont);
        menuComplain.setTypeface(myFont);
        menuLogout.setTypeface(myFont);

        menuMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(),MobileRecharge.class);
                startActivity(intent);
            }
        });

        menuDth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(),DthRecharge.class);
                startActivity(intent);
            }
        });

        menuPostpaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(),PostPaid.class);
                startActivity(intent);
            }
        });

        menuUtility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(),UtilityBills.class);
                startActivity(intent);
            }
        });


        // Payment report and transfer report (below) open the same PaymentHistory screen. They
        // differ only in the "secondUrl" extra, "payment_history" versus "transfer_history".
        menuPaymentReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(),PaymentHistory.class);
                intent.putExtra("secondUrl","payment_history");
                startActivity(intent);
            }
        });

        menuRechargeReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(),RechargeHistory.class);
                startActivity(intent);
            }
        });

        menuAddRetailer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(),AddRetailer.class);
                startActivity(intent);
            }
        });

        menuTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(),Transfer.class);
                startActivity(intent);
            }
        });

        menuTransferReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(),PaymentHistory.class);
                intent.putExtra("secondUrl","transfer_history");
                startActivity(intent);
            }
        });

        menuSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(),ChangePassword.class);
                startActivity(intent);
            }
        });

        menuComplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(),Complaint_History.class);
                startActivity(intent);
            }
        });

        menuCheckBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The modal spinner is dismissed first in both onSuccess and onFailure, so it
                // never outlives the request.
                final ProgressDialog dialog = ProgressDialog.show(Dashboard.this, "", "Fetching Balance...", true);

                // Unlike loadBalance, no json flag is sent, and the reply is shown as text rather
                // than only parsed.
                RequestParams params = new RequestParams();
                params.put("username", username);
                params.put("pwd", password);

                AsyncHttpClient client = new AsyncHttpClient();
                client.post(apiConfig.baseUrl + "balance", params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        dialog.dismiss();

                        String s = new String(bytes);
                        Log.d("DASHBOARD", s);


                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            Log.i("Response", jsonObject.getString("islogin"));

                            // If the reply parses and "islogin" is true, MainActivity is started.
                            // Either way, execution continues to the dialog below. A reply that is
                            // not JSON is caught, and its raw text is still shown.
                            if(jsonObject.getBoolean("islogin")){

                                Intent intent = new Intent(getBaseContext(),MainActivity.class);
                                startActivity(intent);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        AlertDialog.Builder adb = new AlertDialog.Builder(Dashboard.this);
                        // Html.fromHtml renders any HTML markup in the reply as styled text
                        // instead of showing the tags.
                        adb.setMessage(Html.fromHtml(s));
                        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog ad = adb.create();
                        ad.show();

                        Log.i("Url Response", s);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        dialog.dismiss();
                        AlertDialog.Builder adb = new AlertDialog.Builder(Dashboard.this);
                        // The same connection-problem text used on the recharge screens is shown
                        // for any failure of this request.
                        adb.setMessage("Problem with Internet Connection ! Please Check Recharge History");
                        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog ad = adb.create();
                        ad.show();
                    }

                    @Override
                    public void onStart() {

                    }
                });

            }
        });


        menuLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // commit writes synchronously, unlike apply. That matters because System.exit
                // follows immediately and would end the process before an asynchronous write could
                // finish.
                SharedPreferences sp = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

                SharedPreferences.Editor editor = sp.edit();
                editor.remove("username");
                editor.remove("password");
                editor.remove("usertype");
                editor.commit();

                finish();
                // Exits the whole process rather than only this activity, so no earlier screen in
                // the back stack is resumed with the old session.
                System.exit(1);


            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_dashboard, menu);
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

    /**
     * onResume also follows onCreate on first launch, so opening the dashboard sends two balance
     * requests. Returning from any menu screen sends one more.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadBalance();
    }
}

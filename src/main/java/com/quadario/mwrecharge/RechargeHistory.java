/*
 * Shows the user's recharge history and lets them filter it or raise a complaint. onCreate posts
 * the stored credentials to recharge_history and shows a Loading placeholder row until an array
 * reply replaces it. A date picked in the picker reaches onDateSet and then fetchHistory. A number
 * typed into the search prompt is posted under the key mobile. A long press on a row posts that
 * row's recharge ID to submit_complain and then opens Dashboard. Every list request clears the
 * same adapter and fills it with ComplaintItem rows built from the same JSON fields.
 */
package com.quadario.mwrecharge;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acting as its own date listener lets the picker created in onCreate call onDateSet on this
 * activity directly.
 */
public class RechargeHistory extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    /**
     * Created once in onCreate, set to the current date, and reused for every date search.
     */
    DatePickerDialog datePicker;
    String username,password;
    /**
     * Backing list of adapter; rows are only ever added through the adapter.
     */
    ArrayList<ComplaintItem> entries;
    RechargeAdapter2 adapter;
    ApiConfig config=new ApiConfig();
    /**
     * Filled in onCreate for the first load and used again by submit_complain; the date and mobile
     * searches build their own local params instead.
     */
    RequestParams params = new RequestParams();
    /**
     * Holds the activity itself so inner listeners can build dialogs and inflate views without
     * qualifying this.
     */
    final Context context = this;

    /**
     * Posts a single date filter. onStart clears the list before the request goes out, so it stays
     * empty while waiting. An array reply adds one row per element; an object reply shows a
     * no-results toast instead.
     */
    public void fetchHistory(String date){
        RequestParams params = new RequestParams(); // each search sends only its own filter
        params.put("username",username);
        params.put("pwd",password);
        // The date is in the form onDateSet builds: four-digit year, then two-digit month and day,
        // joined by hyphens.
        params.put("date",date);

        AsyncHttpClient client=new AsyncHttpClient();

        client.setTimeout(60000);
        client.setResponseTimeout(60000);
        // 60000 ms, that is 60 second, connect and response timeouts, with up to three retries
        // before onFailure.
        client.setMaxRetriesAndTimeout(3, 60000);
        client.post(config.baseUrl+"recharge_history",params, new JsonHttpResponseHandler()
                {
                    @Override
                    public void onStart() {
                        //before send
                        adapter.clear();
                        Log.i("Loop","Search Start");

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                        // After a failure the list stays empty, because onStart already cleared
                        // it.
                        super.onFailure(statusCode, headers, res, t);

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(RechargeHistory.this);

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
                        // No clear here: onStart already emptied the list, so rows are only
                        // appended.
                        super.onSuccess(statusCode, headers, response);
                        try {

                            for (int i = 0; i < response.length(); i++) {

                                JSONObject jsonObject = response.getJSONObject(i);

                                String mobile = jsonObject.optString("mobile_no");
                                // The fields are read in one order but passed to ComplaintItem as
                                // rid, mobile, amount, operator, date, ocode, status, balance;
                                // keep that argument order when editing.
                                String rid = jsonObject.optString("recharge_id");
                                String amount = jsonObject.optString("amount");
                                String operator = jsonObject.optString("company_name");
                                String ocode = jsonObject.optString("operator_id");
                                String date = jsonObject.optString("add_date");
                                String balance = jsonObject.optString("balance");
                                String status = jsonObject.optString("recharge_status");

                                Log.i("data",mobile );
                                ComplaintItem item = new ComplaintItem(rid,mobile, amount,operator,date,ocode,status,balance);
                                adapter.add(item);
                            }
                        }
                        catch (JSONException j){
                            // A malformed element ends the loop; rows added before it stay.
                            j.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject errorResponse) {
                        // A JSON object reply is treated as no matches; the list stays as cleared
                        // by onStart.
                        Toast.makeText(RechargeHistory.this,"No Recharges Found",Toast.LENGTH_LONG).show();

                    }



                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_history);

        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        username=pref.getString("username","");
        password=pref.getString("password","");

        Calendar calender = Calendar.getInstance();
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the picker opens on today
        // with no conversion.
        datePicker = new DatePickerDialog(context, this, calender.get(Calendar.YEAR),calender.get(Calendar.MONTH),calender.get(Calendar.DAY_OF_MONTH));

        entries=new ArrayList<ComplaintItem>();

        adapter=new RechargeAdapter2(this,entries);

        ListView view=(ListView)findViewById(R.id.list);

        final ImageButton searchbtn = (ImageButton)findViewById(R.id.search_btn);
        final ImageButton searchbydate = (ImageButton)findViewById(R.id.search_bydate);

        // The date button only opens the picker; the search itself starts in onDateSet.
        searchbydate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.show();
            }
        });

        // The text-search button opens a prompt dialog whose OK button posts the typed number.
        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(context);
                // Inflated with a null parent because the dialog supplies the container it is
                // shown in.
                View promptsView = li.inflate(R.layout.prompt, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                // set prompts.xml to alertdialog builder
                alertDialogBuilder.setView(promptsView);

                // Final so the OK listener can read what was typed.
                final EditText searchmob = (EditText) promptsView
                        .findViewById(R.id.search_mob);

                // set dialog message
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    // The dialog is not cancelable, so it closes only through OK
                                    // or Cancel. OK needs seven or more characters: 7 pass, while
                                    // 6 get the toast below and no request.
                                    public void onClick(DialogInterface dialog,int id) {

                                        if((searchmob.getText().length())>(6)) {
                                            // A fresh local object, so the mobile filter never
                                            // reaches the shared params field used for complaints.
                                            RequestParams params = new RequestParams();
                                            params.put("username",username);
                                            params.put("pwd",password);
                                            params.put("mobile",searchmob.getText());


                                            AsyncHttpClient client=new AsyncHttpClient();

                                            client.setTimeout(60000);
                                            client.setResponseTimeout(60000);

                                            client.setMaxRetriesAndTimeout(3, 60000);

                                            // Same flow as fetchHistory: onStart clears the list,
                                            // a failure shows the connection alert, and an array
                                            // reply appends one ComplaintItem per element.
                                            client.post(config.baseUrl + "recharge_history", params, new JsonHttpResponseHandler() {
                                                        @Override
                                                        public void onStart() {
                                                            //before send
                                                            adapter.clear();
                                                            Log.i("Loop", "Search Start");

                                                        }
                                                        @Override
                                                        public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                                                            super.onFailure(statusCode, headers, res, t);



                                                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(RechargeHistory.this);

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
                                                            super.onSuccess(statusCode, headers, response);
                                                            try {

                                                                for (int i = 0; i < response.length(); i++) {

                                                                    JSONObject jsonObject = response.getJSONObject(i);

                                                                    String mobile = jsonObject.optString("mobile_no");
                                                                    String rid = jsonObject.optString("recharge_id");
                                                                    String amount = jsonObject.optString("amount");
                                                                    String operator = jsonObject.optString("company_name");
                                                                    String ocode = jsonObject.optString("operator_id");
                                                                    String date = jsonObject.optString("add_date");
                                                                    String balance = jsonObject.optString("balance");
                                                                    String status = jsonObject.optString("recharge_status");

                                                                    Log.i("data", mobile);
                                                                    ComplaintItem item = new ComplaintItem(rid, mobile, amount, operator, date, ocode,status,balance);
                                                                    adapter.add(item);
                                                                }
                                                            } catch (JSONException j) {
                                                                // A malformed element ends the loop; earlier rows
                                                                // stay.
                                                                j.printStackTrace();
                                                            }
                                                        }



                                                    }
                                                    );

                                        }
                                        else {
                                            Toast.makeText(getApplicationContext(), "Search More than 6 Char !", Toast.LENGTH_LONG).show();
                                        }

                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        // Cancel closes the prompt without sending anything.
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        });

        // A long press on a row starts a complaint for the recharge that row shows.
        view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                                           int position, long id) {
                // The ID is taken from the row's rc_id text view rather than from the adapter
                // item, so it is exactly the text the row displays.
                TextView number = (TextView) v.findViewById(R.id.rc_id);
                final String rechargeId = number.getText().toString();
                Toast.makeText(getBaseContext(), "Recharge ID : " + rechargeId, Toast.LENGTH_LONG).show();
            new AlertDialog.Builder(context)
                        .setTitle("Submit Complain")
                        .setMessage("Did you want Submit Complain of Recharge ID : " + rechargeId)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // These keys go into the shared params field, which already holds
                                // the credentials from the first load; put replaces those values
                                // and adds recharge_id.
                                params.put("username",username);
                                params.put("pwd",password);
                                params.put("recharge_id",rechargeId);
                                AsyncHttpClient client=new AsyncHttpClient();

                                client.setTimeout(60000);
                                client.setResponseTimeout(60000);
                                client.setMaxRetriesAndTimeout(3, 60000);
                                client.post(config.baseUrl+"submit_complain",params, new AsyncHttpResponseHandler()
                                        {
                                            // onStart clears the list as soon as the complaint
                                            // post starts.
                                            @Override
                                            public void onStart() {
                                                //before send
                                                adapter.clear();
                                                Log.i("Loop","Search Start");

                                            }
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                                // The server's reply text is shown as a toast, then
                                                // Dashboard is opened; this activity is not
                                                // finished, so it stays on the back stack.
                                                String response = new String(responseBody);
                                                Toast.makeText(getApplicationContext(),response,Toast.LENGTH_LONG).show();
                                                Intent newIntent=new Intent(RechargeHistory.this.getBaseContext(),Dashboard.class);
                                                RechargeHistory.this.startActivity(newIntent);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] res, Throwable t) {
                                                // RechargeHistory.this.context is the activity
                                                // itself, so the alert is built on this screen.
                                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(RechargeHistory.this.context);

                                                // Setting Dialog Message
                                                alertDialog.setMessage("Problem with Internet Connection !");
                                                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                });


                                                // Showing Alert Message
                                                alertDialog.create().show();
                                            }


                                        }
                                );

                            }})
                        .setNegativeButton(android.R.string.no, null).show();


                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });

        // The first load sends only the credentials, with no date or mobile filter.
        params.put("username",username);
        params.put("pwd",password);

        // This client sets no timeouts or retries, so the library defaults apply, unlike the other
        // requests here.
        AsyncHttpClient client=new AsyncHttpClient();

        // The reply is handled after the placeholder below has been added. onSuccess clears it
        // away; on failure the placeholder stays.
        client.post(config.baseUrl+"recharge_history",params, new JsonHttpResponseHandler()
                {
                    @Override
                    public void onStart() {
                        //before send

                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {


                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(RechargeHistory.this);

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
                        // Clearing first removes the Loading placeholder, so only server rows
                        // remain.
                        adapter.clear();
                        try {

                            for (int i = 0; i < response.length(); i++) {

                                JSONObject jsonObject = response.getJSONObject(i);

                                String mobile = jsonObject.optString("mobile_no");
                                String rid = jsonObject.optString("recharge_id");
                                String amount = jsonObject.optString("amount");
                                String operator = jsonObject.optString("company_name");
                                String ocode = jsonObject.optString("operator_id");
                                String date = jsonObject.optString("add_date");
                                String balance = jsonObject.optString("balance");
                                String status = jsonObject.optString("recharge_status");

                                Log.i("data",mobile );
                                ComplaintItem item = new ComplaintItem(rid,mobile, amount,operator,date,ocode,status,balance);
                                adapter.add(item);
                            }
                        }
                        catch (JSONException j){
                            // A malformed element ends the loop; rows added before it stay.
                            j.printStackTrace();
                        }
                    }
                }
        );

        // The same Loading text fills all eight columns of the placeholder row.
        ComplaintItem entry=new ComplaintItem("Loading","Loading","Loading","Loading","Loading","Loading","Loading","Loading");
        adapter.add(entry);

        // Attached last; rows added before this are shown when the list first draws.
        view.setAdapter(adapter);

    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months are zero-based, hence the +1, and %02d pads to two digits: month index
        // 2 with day 5 gives -03-05. The values are read back from view, which holds the same
        // numbers as the callback parameters.
        Log.e("DATEPICKER", view.getYear()+"-"+String.format("%02d", view.getMonth()+1)+"-"+String.format("%02d", view.getDayOfMonth()));

        // The formatted date starts a filtered request that replaces the list.
        this.fetchHistory(view.getYear()+"-"+String.format("%02d", view.getMonth()+1)+"-"+String.format("%02d", view.getDayOfMonth()));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; every other item goes to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

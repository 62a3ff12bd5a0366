/*
 * Shows the user's complaint history as a list. On creation it posts the saved username and
 * password to the complaint_history endpoint. When a JSON array comes back, each element becomes a
 * ComplaintItem in the adapter bound to the list. A single placeholder row, with every field
 * reading Loading, is shown until the success callback clears it. On failure the placeholder stays
 * and a connection message appears.
 */
package com.quadario.mwrecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Complaint_History extends AppCompatActivity
{
    ApiConfig config = new ApiConfig();
    RequestParams params = new RequestParams();
    final Context context = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint__history);

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref",MODE_PRIVATE);
        final String username = sharedPreferences.getString("username","");
        final String password = sharedPreferences.getString("password","");

        // The adapter wraps this list before the request starts. Both callbacks and the
        // placeholder change the rows only through the adapter.
        ArrayList<ComplaintItem> listItem = new ArrayList<ComplaintItem>();
        final RechargeAdapter adapter = new RechargeAdapter(this, listItem);
        final ListView listView = (ListView) findViewById(R.id.list);

        params.put("username", username);
        params.put("pwd", password);
        AsyncHttpClient client = new AsyncHttpClient();
        // Sent once each time the activity is created, so a rotation that recreates it fetches the
        // history again.
        client.post(config.baseUrl +"complaint_history", params, new JsonHttpResponseHandler()
        {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                AlertDialog.Builder errBuilder=new AlertDialog.Builder(Complaint_History.this);
                errBuilder.setMessage("Problem with Internet Connection !");
                errBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
                AlertDialog err=errBuilder.create();
                err.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response)
            {
                // Clearing first removes the Loading placeholder added after this post was issued,
                // so the list shows only server records.
                adapter.clear();
                try{
                    for(int i=0;i<response.length();i++)
                    {
                        JSONObject jsonObject = response.getJSONObject(i);
                        // optString returns an empty string for a missing key, so an element that
                        // lacks a field still yields a row.
                        final String mobile_number = jsonObject.optString("mobile_no");
                        final String recharge_id = jsonObject.optString("recharge_id");
                        final String complaint_date = jsonObject.optString("complain_date");
                        final String response_message = jsonObject.optString("response_message");
                        final String complaint_status = jsonObject.optString("complain_status");
                        Log.i("data",mobile_number);

                        // Type and operator are not read from the record and are passed as empty
                        // strings.
                        String type="";
                        String operator_name="";
                        adapter.add(new ComplaintItem(type,mobile_number,operator_name,recharge_id,response_message,complaint_date,complaint_status,response_message));
                    }
                }catch (JSONException e) {
                    // A JSONException ends the loop; rows added before the bad element stay in the
                    // list.
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart()
            {

            }
        });
        // Added right after the post is issued. The callbacks run later on the main thread, so
        // this row is shown first and is removed on success.
        adapter.add(new ComplaintItem("Loading","Loading","Loading","Loading","Loading","Loading","Loading","Loading"));
        listView.setAdapter(adapter);
    }
}

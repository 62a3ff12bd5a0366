/*
 * Screen that moves balance to a retailer. It loads the retailer list into a spinner, shows the
 * chosen retailer's balance, then validates the form and posts a credit or debit transfer after a
 * confirmation dialog. Stored credentials are read from the "MyPref" preferences in onCreate and
 * sent with every request. All three posts write into the single request field, so keys put by one
 * call stay there for later calls unless overwritten. The transfer button is made unclickable
 * while a transfer is in flight and made clickable again from the response handlers.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transfer extends AppCompatActivity {
    Spinner retailerSpinner,transferTypeSpinner;
    CheckBox cashCheckBox;
    EditText amountField,remarkField;
    Button transferButton;
    String username,password;
    /**
     * Endpoint names are appended to config.baseUrl for every call on this screen.
     */
    ApiConfig config = new ApiConfig();
    /**
     * Shared by the getRetailerDetail, getRetailerBalance and transferbalance posts. put replaces
     * a key's value, so the latest value for each key is what gets sent.
     */
    RequestParams request = new RequestParams();
    TextView balanceText;



    /**
     * Returns null for null input. Example: "aCME  tRADERS" becomes "Acme  Traders", and runs of
     * whitespace are kept as they are.
     */
    public static String capitalizeWords(String string) {
        if (string == null) return null;
        final StringBuilder ret = new StringBuilder(string);
        // Title-case the first non-whitespace char of each word, lower-case the rest
        boolean capitalizeNext = true;
        for (int i = 0, l = ret.length(); i < l; i++) {
            char ch = ret.charAt(i);
            if (capitalizeNext) {
                if (!Character.isWhitespace(ch)) {
                    ret.setCharAt(i, Character.toTitleCase(ch));
                    capitalizeNext = false;
                }
            } else if (Character.isWhitespace(ch)) {
                capitalizeNext = true;
            } else {
                ret.setCharAt(i, Character.toLowerCase(ch));
            }
        }
        return ret.toString();
    }

    /**
     * Called from the retailer spinner's selection listener, so every new selection starts another
     * post. The response body is shown as raw text in balanceText.
     */
    void loadRetailerBalance(String retailerId){
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        request.put("username", username);
        request.put("pwd", password);
        // retailer_id stays in the shared request after this call, so it also travels with a later
        // transferbalance post.
        request.put("retailer_id", retailerId);
        asyncHttpClient.post(config.baseUrl + "getRetailerBalance", request, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseStr) {
                String res = new String(responseStr);
                balanceText.setText(res);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable e) {
                Toast.makeText(Transfer.this, "Unable to Get Retailer Balance", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                // Clears the previous retailer's balance before the new one arrives, so a failed
                // load leaves the field empty rather than showing the old value.
                balanceText.setText("");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        retailerSpinner = (Spinner) findViewById(R.id.spinner_retailer_list);
        transferTypeSpinner = (Spinner) findViewById(R.id.spinner_transfer_type);

        cashCheckBox = (CheckBox) findViewById(R.id.checkBox_transfer_type);
        amountField = (EditText) findViewById(R.id.edittxt_transfer_amt);
        remarkField = (EditText) findViewById(R.id.edittxt_transfer_remark);
        transferButton = (Button) findViewById(R.id.transfer_btn);

        balanceText = (TextView) findViewById(R.id.txt_show_retailer_balance);
        Typeface myFont = Typeface.createFromAsset(this.getAssets(), "OpenSans.ttf");
        amountField.setTypeface(myFont);
        remarkField.setTypeface(myFont);
        transferButton.setTypeface(myFont);
        balanceText.setTypeface(myFont);

        // Starts empty. The getRetailerDetail response fills it through retailerAdapter, which the
        // spinner also reads.
        ArrayList<RetailerItem> retailerList = new ArrayList<>();

        final ArrayAdapter<RetailerItem> retailerAdapter = new ArrayAdapter<>(this, R.layout.my_spinner, retailerList);
        retailerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Missing keys fall back to empty strings, which are then sent as they are.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        username = sp.getString("username", "");
        password = sp.getString("password", "");


        // The two arrays are index-aligned: the label at position i maps to transferTypes[i]. The
        // empty value at index 0 is what the click handler rejects as "no type chosen".
        String[] transferTypeText = new String[]{"-- select --", "Credit", "Debit"};
        final String transferTypes[] = new String[]{"", "credit", "debit"};
        ArrayAdapter<String> transferTypeAdapter = new ArrayAdapter<>(this, R.layout.my_spinner, transferTypeText);
        transferTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        transferTypeSpinner.setAdapter(transferTypeAdapter);

        // Puts the credentials before the list post, so on first load getRetailerDetail receives
        // only these two keys.
        request.put("username", username);
        request.put("pwd", password);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading Retailer List...");
        AsyncHttpClient client = new AsyncHttpClient();
        // 60 * 1000 = 60000 ms for the connect and response timeouts, and the next line sets zero
        // retries.
        client.setTimeout(60 * 1000);
        client.setResponseTimeout(60 * 1000);
        client.setMaxRetriesAndTimeout(0, 60 * 1000);
        client.post(config.baseUrl + "getRetailerDetail", request, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String error, Throwable t) {
                Log.e("FetchError", error);
                progressDialog.dismiss();
                AlertDialog.Builder dialog = new AlertDialog.Builder(Transfer.this);
                dialog.setMessage("Problem with Internet Connection !");
                // The OK button only closes the alert; no retry is made.
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                dialog.create().show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                progressDialog.dismiss();
                // Clearing first keeps a repeated load from duplicating retailers.
                retailerAdapter.clear();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject retailerJSON = response.getJSONObject(i);
                        String rid = retailerJSON.optString("user_id");
                        String rUsername = retailerJSON.optString("username");
                        // Business names are title-cased for display, e.g. "CITY STORE" becomes
                        // "City Store".
                        String businessname = capitalizeWords(retailerJSON.optString("businessname"));
                        retailerAdapter.add(new RetailerItem(rid, businessname, rUsername));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                // Shown when the post begins and dismissed in either the success or the failure
                // handler.
                progressDialog.show();
            }
        });

        // The listener is attached before setAdapter. Each selection, including the spinner's
        // automatic first selection once items exist, triggers a balance load.
        retailerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RetailerItem ritem = retailerAdapter.getItem(position);

                Log.e("Spinner", position + " == " + ritem.getId()+"  "+ritem.getBusinessName());
                loadRetailerBalance(ritem.getId());
            }

            public void onNothingSelected(AdapterView<?> parent) {


            }
        });
        retailerSpinner.setAdapter(retailerAdapter);

        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Null while the list is still empty. The lines below map that to an empty
                // username so that validation rejects it.
                RetailerItem ritem = (RetailerItem) retailerSpinner.getSelectedItem();

                // ArrayAdapter item ids equal positions, so this is the index into transferTypes:
                // 0, 1 or 2.
                int transferTypeIndex = (int) transferTypeSpinner.getSelectedItemId();
                final String amount = amountField.getText().toString();
                final String remark = remarkField.getText().toString();
                final String retailerUsername = ritem == null ? "" : ritem.getUsername();
                final String transferWay = transferTypes[transferTypeIndex];

                // A retailer username must be exactly 6 characters, and an empty one from a null
                // selection fails here. The checks run in order, so only the first failing rule is
                // reported.
                if (retailerUsername.length() != 6) {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Username.", Toast.LENGTH_LONG).show();
                } else if (amount.length() == 1 || amount.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Recharge Amount", Toast.LENGTH_LONG).show();
                } else if (transferWay.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please Select Valid Transfer Type", Toast.LENGTH_LONG).show();
                } else {

                    // Nothing is sent until the user confirms; Cancel only closes the dialog.
                    AlertDialog.Builder TransferConfirm = new AlertDialog.Builder(Transfer.this);
                    TransferConfirm.setTitle("Transfer");
                    TransferConfirm.setMessage("Do you want to Transfer Balance ?");
                    TransferConfirm.setIcon(R.drawable.checkimg);

                    TransferConfirm.setPositiveButton("Transfer", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The values were captured as finals at click time, so edits made
                            // while the dialog is open are not sent.
                            request.put("username", username);
                            request.put("pwd", password);
                            request.put("transferto", retailerUsername);
                            request.put("transferamt", amount);
                            request.put("transferremark", remark);
                            request.put("transfer_way", transferWay);
                            // transfertype is separate from transfer_way: the checkbox picks Cash
                            // or Credit, while the spinner picked credit or debit.
                            if (cashCheckBox.isChecked()) {
                                request.put("transfertype", "Cash");
                            } else {
                                request.put("transfertype", "Credit");
                            }
                            // Modal indeterminate dialog with an empty title, dismissed by either
                            // response handler.
                            final ProgressDialog dialog = ProgressDialog.show(Transfer.this, "", "Transfering Balance...", true);

                            Log.i("URL", config.baseUrl + "transferbalance");
                            AsyncHttpClient client = new AsyncHttpClient();
                            client.post(config.baseUrl + "transferbalance", request, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    dialog.dismiss();
                                    // The button is made clickable here and again when the
                                    // response alert's OK is pressed.
                                    transferButton.setClickable(true);
                                    // Only amount and remark are cleared; the selected retailer
                                    // and transfer type stay for another transfer.
                                    amountField.setText("");
                                    remarkField.setText("");
                                    // The server's reply text is shown verbatim as the alert
                                    // message.
                                    String s = new String(responseBody);
                                    AlertDialog.Builder resposneDialog = new AlertDialog.Builder(Transfer.this);
                                    resposneDialog.setMessage(s);
                                    resposneDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            transferButton.setClickable(true);

                                        }
                                    });
                                    resposneDialog.create().show();
                                    Log.i("Url Response", s);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // Here dialog still names the progress dialog. The builder
                                    // declared on the next line shadows it only from that line on.
                                    dialog.dismiss();
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(Transfer.this);
                                    // The message sends the user to transfer history, since a
                                    // failure callback can follow a request the server already
                                    // processed.
                                    dialog.setMessage("Problem with Internet Connection ! Please Check Transfer History");
                                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // On this path clickability comes back only when OK is
                                            // pressed, unlike the success path, which also
                                            // restores it at once.
                                            transferButton.setClickable(true);

                                        }
                                    });
                                    dialog.create().show();

                                }

                                @Override
                                public void onStart() {
                                    // Blocks further taps until a response handler runs.
                                    transferButton.setClickable(false);

                                }
                            });


                        }
                    });


                    TransferConfirm.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

                    TransferConfirm.show();


                }


            }
        });

    }


}

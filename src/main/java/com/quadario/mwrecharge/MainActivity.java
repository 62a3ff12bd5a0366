/*
 * Shows the login screen, pre-filling the username and password fields from the "MyPref" shared
 * preferences and reading the device id once at creation. The forgotten-password link posts the
 * 10-character username to the forget_password endpoint and shows the server's message in a
 * dialog. The sign-in button first makes sure READ_PHONE_STATE and then READ_CONTACTS are granted,
 * requesting whichever is missing and doing nothing else on that tap. Only when both are held does
 * it post the credentials and device details to auth. A successful login on an active account
 * writes the credentials and user type back to the same preferences, which the recharge screens
 * read, and then opens Dashboard.
 */
package com.quadario.mwrecharge;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the device id and the permission request code, which the listeners created in onCreate
 * share.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Supplies baseUrl, to which endpoint names such as "auth" are appended directly, so any
     * separator has to be part of baseUrl itself.
     */
    private ApiConfig apiConfig = new ApiConfig();
    /**
     * Read only in onCreate, so a permission granted later from the sign-in button does not change
     * this value until the activity is created again.
     */
    String deviceId = "";
    /**
     * Used for both the phone-state and the contacts requests, so a result for either carries the
     * same code.
     */
    final int requestCode = 522;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final Button signInButton = (Button) findViewById(R.id.btnSignIn);
        final EditText userNameInput = (EditText) findViewById(R.id.etUserName);
        final EditText passwordInput = (EditText) findViewById(R.id.etPass);
        final TextView forgetPasswordText = (TextView) findViewById(R.id.txt_forget);
        // One asset font is applied to the button, both inputs and the link so the whole form
        // matches.
        Typeface face = Typeface.createFromAsset(getAssets(), "OpenSans.ttf");
        signInButton.setTypeface(face);
        userNameInput.setTypeface(face);
        passwordInput.setTypeface(face);
        forgetPasswordText.setTypeface(face);

        // Uses the same preference file and keys that the sign-in success handler writes, so the
        // last successful login is pre-filled; on a first run both default to empty strings.
        final SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String oldUserName = sharedPreferences.getString("username", "");
        String oldPassword = sharedPreferences.getString("password", "");
        userNameInput.setText(oldUserName);
        passwordInput.setText(oldPassword);
        try {
            // getDeviceId throws SecurityException without READ_PHONE_STATE, and a missing
            // telephony service gives a null manager; both cases fall back to an empty id instead
            // of crashing the screen.
            final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            deviceId = tm.getDeviceId();
        } catch (SecurityException | NullPointerException ex) {
            deviceId = "";
        }

        forgetPasswordText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The username doubles as the mobile number here: anything other than exactly 10
                // characters, for example a 9-digit entry, stops with a toast before any request
                // is made.
                if (userNameInput.getText().toString().length() != 10) {
                    Toast.makeText(getBaseContext(), "Invalid Mobile No.", Toast.LENGTH_LONG).show();
                } else {
                    RequestParams params = new RequestParams();
                    params.put("mobile_no", userNameInput.getText().toString());
                    AsyncHttpClient client = new AsyncHttpClient();
                    // Connect and response timeouts are 60000 ms, and up to 3 retries are allowed
                    // with 60000 ms as the retry timeout, so one tap can keep the spinner up for
                    // several minutes before a callback fires.
                    client.setTimeout(60000);
                    client.setResponseTimeout(60000);
                    client.setMaxRetriesAndTimeout(3, 60000);
                    client.post(apiConfig.baseUrl + "forget_password", params, new JsonHttpResponseHandler() {
                        // Created in onStart and dismissed in onFinish, which the library calls
                        // after either success or failure, so the spinner closes on both paths.
                        private ProgressDialog progressDialog;

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            Log.e("HTTP", response.toString());
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            try {
                                // If the response has no "message" key the exception is only
                                // printed, and the dialog still appears with an empty body and the
                                // OK button.
                                builder.setMessage(response.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The OK button adds nothing beyond the default dismissal.
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            builder.setCancelable(true);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // The text is fixed and ignores statusCode and responseString, so the
                            // server's reason is never shown.
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setMessage("Error in Sending Password ! Please Contact Admin.");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            builder.setCancelable(true);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }

                        @Override
                        public void onStart() {
                            // Built per request inside the handler, so each tap gets its own
                            // spinner.
                            progressDialog = new ProgressDialog(MainActivity.this);
                            progressDialog.setMessage("Sending Password ...");
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setIndeterminate(true);
                            progressDialog.show();
                        }

                        @Override
                        public void onFinish() {
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        });


        signInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both permissions have to be granted before signing in
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // Both results of the rationale check lead to the same request. Each tap asks
                    // for one missing permission and returns, so a user starting with none granted
                    // taps once for phone state, once for contacts and a third time to actually
                    // sign in.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                            Manifest.permission.READ_PHONE_STATE)) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, requestCode);
                    } else {

                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, requestCode);
                    }
                } else {

                    // Checked only once phone state is granted, so the two permission dialogs
                    // never appear on the same tap.
                    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                                Manifest.permission.READ_CONTACTS)) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
                        } else {

                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
                        }
                    } else {

                        // Reached only with both permissions held; device_id still carries the
                        // value read in onCreate, which may be empty.
                        RequestParams params = new RequestParams();
                        params.put("username", userNameInput.getText());
                        params.put("pwd", passwordInput.getText());
                        params.put("device_id", deviceId);
                        // The Android release string and the manufacturer brand are sent alongside
                        // the credentials.
                        params.put("android_ver", Build.VERSION.RELEASE);
                        params.put("brand", Build.BRAND);
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setTimeout(60000);
                        client.setResponseTimeout(60000);
                        client.setMaxRetriesAndTimeout(3, 60000);
                        // A raw-bytes handler is used and the body is parsed by hand below, so a
                        // non-JSON success body ends in the JSONException catch rather than in
                        // onFailure.
                        client.post(apiConfig.baseUrl + "auth", params, new AsyncHttpResponseHandler() {
                            public void onStart() {
                                // Disabling clicks while the request runs prevents a second auth
                                // post; the label is restored on both outcome paths below.
                                signInButton.setClickable(false);
                                signInButton.setText("Please Wait...");
                            }

                            @Override
                            public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
                                // Every failure, including a server error status, is reported to
                                // the user as a connectivity problem.
                                Toast.makeText(getBaseContext(), "Unable to Login : Please Check Internet", Toast.LENGTH_LONG).show();
                                signInButton.setClickable(true);
                                signInButton.setText("Login");
                            }

                            @Override
                            public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
                                // Decoded with the platform default charset.
                                final String response = new String(responseBody);

                                Log.i("Url Response", response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // getString renders the boolean as text for logging; it throws
                                    // if "islogin" is absent, which lands in the catch and leaves
                                    // the user on this screen with no message.
                                    Log.i("Response", jsonObject.getString("islogin"));
                                    // islogin false means bad credentials; islogin true with
                                    // status false means an inactive account; only both true
                                    // proceeds.
                                    if (jsonObject.getBoolean("islogin")) {
                                        if (!jsonObject.getBoolean("status")) {
                                            Toast.makeText(getBaseContext(), "Your Account is not Activated ! Please Contact Customer Care!", Toast.LENGTH_LONG).show();
                                        } else {
                                            // Overwrites the pre-fill values with what was typed,
                                            // so the next launch shows this account; apply writes
                                            // asynchronously and the Intent is started without
                                            // waiting for it.
                                            final SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
                                            editor.putString("username", userNameInput.getText().toString());
                                            editor.putString("password", passwordInput.getText().toString());
                                            // If "usertype" is missing, getString throws before
                                            // apply, so neither the credentials are saved nor
                                            // Dashboard is opened.
                                            editor.putString("usertype", jsonObject.getString("usertype"));
                                            editor.apply();
                                            // This activity is not finished, so going back from
                                            // Dashboard returns to the filled login form.
                                            Intent intent = new Intent(getBaseContext(), Dashboard.class);
                                            startActivity(intent);
                                        }
                                    } else {
                                        Toast.makeText(getBaseContext(), "Invalid Username or Password", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Runs after every success response, whether or not it parsed, so
                                // the button is usable again if the user comes back.
                                signInButton.setClickable(true);
                                signInButton.setText("Login");
                            }
                        });
                    }
                }
            }
        });
    }
}

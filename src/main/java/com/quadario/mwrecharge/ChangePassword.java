/*
 * Lets the signed-in user change their password. The three fields are checked against each other
 * and against the password saved in MyPref, and then a confirmation dialog appears. A confirmed
 * request posts the username with the old, new and confirm values to the change_password endpoint.
 * When the reply text contains Success, the new password replaces the saved one, so screens that
 * read the saved credentials later send the new value. The button is disabled from the start of
 * the request until the response is handled. The shared params field is refilled with the same
 * keys each time.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;


public class ChangePassword extends AppCompatActivity
{
    EditText oldPasswordInput, newPasswordInput,confirmPasswordInput;
    Button changeButton;
    /**
     * Reused across submissions. The same five keys are put before each post, so no value from an
     * earlier attempt survives.
     */
    RequestParams params = new RequestParams();
    ApiConfig config = new ApiConfig();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        oldPasswordInput = (EditText)findViewById(R.id.edittxt_oldpassword);
        newPasswordInput = (EditText)findViewById(R.id.edittxt_newpassword);
        confirmPasswordInput = (EditText)findViewById(R.id.edittxt_confirmpassword);
        changeButton=(Button)findViewById(R.id.changepassword_btn);

        Typeface typeface = Typeface.createFromAsset( getAssets(), "OpenSans.ttf" );
        oldPasswordInput.setTypeface(typeface);
        newPasswordInput.setTypeface(typeface);
        confirmPasswordInput.setTypeface(typeface);
        changeButton.setTypeface(typeface);

        // The stored password is read once here, and the old-password check compares against this
        // value for the life of this screen.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        final String username = sharedPreferences.getString("username","");
        final String password = sharedPreferences.getString("password","");

        changeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // All three values are read at click time and captured as finals for the dialog
                // and the request handler.
                final String oldPassword =oldPasswordInput.getText().toString();
                final String newPassword = newPasswordInput.getText().toString();
                final String confirmPassword = confirmPasswordInput.getText().toString();

                // The checks run in order and only the first failure is shown. For example,
                // "abc12" in both new fields passes the match but fails the length test, since it
                // has 5 characters.
                if(!(newPassword.equals(confirmPassword)))
                {
                    Toast.makeText(getApplicationContext(),"New Password and Confirm Password did not Match!",Toast.LENGTH_LONG).show();
                }
                else if(newPassword.length()<6)
                {
                    Toast.makeText(getApplicationContext(),"Enter New Password lenght More than 5 Char.",Toast.LENGTH_LONG).show();
                }
                else if(!oldPassword.equals(password))
                {
                    // The old password is checked on the device before any request, so a wrong
                    // entry never reaches the server.
                    Toast.makeText(getApplicationContext(),"Old Password did Not Match.",Toast.LENGTH_LONG).show();
                }
                else
                {
                    AlertDialog.Builder confirmChange = new AlertDialog.Builder(ChangePassword.this);
                    confirmChange.setTitle("Change Password");
                    confirmChange.setMessage("Do you want to Change Password ?");
                    confirmChange.setIcon(R.drawable.checkimg);
                    confirmChange.setPositiveButton("Change Password", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            params.put("username", username);
                            // The typed old password is sent as pwd. The earlier check has already
                            // shown it equals the saved one, so it matches what the other screens
                            // send.
                            params.put("pwd", oldPassword);
                            params.put("oldpass",oldPassword);
                            params.put("newpass",newPassword);
                            // confirmpass always equals newpass here, because the first check
                            // rejected any mismatch.
                            params.put("confirmpass",confirmPassword);

                            // Stays up until either callback dismisses it. It is final so that the
                            // anonymous handler can reach it.
                            final ProgressDialog progressDialog = ProgressDialog.show(ChangePassword.this, "", "Changing Password...",true);
                            // The request parameters carry the passwords, so only the endpoint is logged
                            Log.i("URL",config.baseUrl +"change_password");
                            AsyncHttpClient client = new AsyncHttpClient();
                            client.post(config.baseUrl +"change_password", params, new AsyncHttpResponseHandler()
                            {
                                public void onSuccess(int statusCode, Header[] headers, byte[] response)
                                {
                                    progressDialog.dismiss();
                                    // The fields are cleared and the button re-enabled on every
                                    // success callback, including a reply that reports a failed
                                    // change.
                                    changeButton.setClickable(true);
                                    oldPasswordInput.setText("");
                                    newPasswordInput.setText("");
                                    confirmPasswordInput.setText("");
                                    String str = new String(response);
                                    // A case-sensitive substring test. A reply such as "Password
                                    // Changed Successfully" contains Success and updates the saved
                                    // password, while one with only lowercase "success" does not.
                                    if(str.contains("Success"))
                                    {
                                        SharedPreferences sharedPreferences= getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                                        SharedPreferences.Editor editor=sharedPreferences.edit();
                                        editor.putString("password",newPassword);
                                        // apply() saves in the background and returns at once, yet
                                        // later reads through SharedPreferences already see the
                                        // new value.
                                        editor.apply();
                                    }
                                    // The server's text is shown whether or not it reported
                                    // success.
                                    AlertDialog.Builder errBuilder=new AlertDialog.Builder(ChangePassword.this);
                                    errBuilder.setMessage(str);
                                    errBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                            changeButton.setClickable(true);
                                        }
                                    });
                                    AlertDialog err=errBuilder.create();
                                    err.show();
                                    Log.i("Url Response",str);
                                }

                                // The fields keep their contents here, so the user can retry after
                                // pressing OK, which re-enables the button.
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
                                {
                                    progressDialog.dismiss();
                                    AlertDialog.Builder errBuilder=new AlertDialog.Builder(ChangePassword.this);
                                    errBuilder.setMessage("Problem with Internet Connection !");
                                    errBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                            changeButton.setClickable(true);
                                        }
                                    });
                                    AlertDialog err=errBuilder.create();
                                    err.show();

                                }

                                @Override
                                public void onStart()
                                {
                                    // Disables the button before the request goes out, so repeated
                                    // taps cannot send overlapping changes.
                                    changeButton.setClickable(false);
                                }
                            });
                        }
                    });

                    confirmChange.setNeutralButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    confirmChange.show();
                }
            }
        });
    }
}

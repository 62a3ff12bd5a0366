/*
 * Collects a new retailer's name, mobile number and email, checks them on the device, asks for
 * confirmation, and then posts them with the saved username and password to the add_new_retailer
 * endpoint under config.baseUrl. Control runs from the add button's listener, through the
 * confirmation dialog's positive button, to an asynchronous POST. That request's handler disables
 * the button when it starts. When it finishes, it dismisses the progress dialog and shows either
 * the server's reply or a connection message. The shared params field is refilled with the same
 * five keys on every confirmed submission.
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


public class AddRetailer extends AppCompatActivity
{
    EditText nameInput, mobileInput, emailInput;
    Button addButton;
    /**
     * Created once per activity and reused for every submission. Each confirmed submission puts
     * the same five keys again, so every request carries the values typed at that time.
     */
    RequestParams params = new RequestParams();
    ApiConfig config = new ApiConfig();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_retailer);

        nameInput = (EditText)findViewById(R.id.edittxt_retailername);
        mobileInput = (EditText)findViewById(R.id.edittxt_retailerno);
        emailInput = (EditText)findViewById(R.id.edittxt_retaileremail);
        addButton=(Button)findViewById(R.id.add_new_retailer);

        Typeface typeface = Typeface.createFromAsset( getAssets(), "OpenSans.ttf" );
        nameInput.setTypeface(typeface);
        mobileInput.setTypeface(typeface);
        emailInput.setTypeface(typeface);
        addButton.setTypeface(typeface);

        // The credentials are read once, when the screen is created, and the listeners below
        // capture them as finals. A missing key yields an empty string, which is then sent as is.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        final String username = sharedPreferences.getString("username","");
        final String password = sharedPreferences.getString("password","");

        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The values are read at click time, so edits made after the screen opened are
                // used.
                final String name = nameInput.getText().toString();
                final String mobile = mobileInput.getText().toString();
                final String email = emailInput.getText().toString();

                // The checks run in order and only the first failure is reported. For example, a
                // 9-digit number with an empty name shows only the mobile message. Length is the
                // only mobile test, so any 10 characters pass.
                if(mobile.length()!=10)
                {
                    Toast.makeText(getApplicationContext(),"Enter Valid Mobile No.",Toast.LENGTH_LONG).show();
                }
                else if(name.length()<6)
                {
                    // Reached when the name has fewer than 6 characters: "Ravi K" (6) passes and
                    // "Ravi" (4) lands here.
                    Toast.makeText(getApplicationContext(),"Enter Retailer name More than 5 Char.",Toast.LENGTH_LONG).show();
                }
                else if(!email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+"))
                {
                    Toast.makeText(getApplicationContext(),"Enter Valid Email ID.",Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Nothing is sent until the user confirms. The Cancel button below only closes
                    // the dialog.
                    AlertDialog.Builder confirmAdd = new AlertDialog.Builder(AddRetailer.this);
                    confirmAdd.setTitle("Add New Retailer");
                    confirmAdd.setMessage("Do you want to Add New Retailer ?");
                    confirmAdd.setIcon(R.drawable.checkimg);
                    confirmAdd.setPositiveButton("New Retailer", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            params.put("username", username);
                            params.put("pwd", password);
                            params.put("name",name);
                            params.put("mobile",mobile);
                            params.put("email",email);

                            // The progress dialog is indeterminate and stays up until one of the
                            // callbacks dismisses it. It is final so that the handler can reach
                            // it.
                            final ProgressDialog progressDialog = ProgressDialog.show(AddRetailer.this, "", "Add New Retailer...",true);
                            // The request parameters carry the password, so only the endpoint is logged
                            Log.i("URL",config.baseUrl +"add_new_retailer");
                            AsyncHttpClient client = new AsyncHttpClient();
                            // The post returns at once; the handler's callbacks run later, with
                            // onStart first.
                            client.post(config.baseUrl +"add_new_retailer", params, new AsyncHttpResponseHandler()
                            {
                                public void onSuccess(int statusCode, Header[] headers, byte[] response)
                                {
                                    // The button is made clickable again right here, so the OK
                                    // handler below only repeats this. The inputs are cleared
                                    // whatever the reply body says.
                                    progressDialog.dismiss();
                                    addButton.setClickable(true);
                                    nameInput.setText("");
                                    mobileInput.setText("");
                                    emailInput.setText("");
                                    // The body is decoded with the platform default charset and
                                    // shown word for word, so the server's text decides what the
                                    // user reads.
                                    String str = new String(response);
                                    AlertDialog.Builder errBuilder=new AlertDialog.Builder(AddRetailer.this);
                                    errBuilder.setMessage(str);
                                    errBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                            addButton.setClickable(true);
                                        }
                                    });
                                    AlertDialog err=errBuilder.create();
                                    err.show();
                                    Log.i("Url Response",str);
                                }

                                // Whatever the cause, the message names the connection. The button
                                // stays unclickable until OK is pressed.
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
                                {
                                    progressDialog.dismiss();
                                    AlertDialog.Builder errBuilder=new AlertDialog.Builder(AddRetailer.this);
                                    errBuilder.setMessage("Problem with Internet Connection !");
                                    errBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                            addButton.setClickable(true);
                                        }
                                    });
                                    AlertDialog err=errBuilder.create();
                                    err.show();

                                }

                                @Override
                                public void onStart()
                                {
                                    // Blocks repeated taps while the request is in flight, so one
                                    // confirmation leads to a single post.
                                    addButton.setClickable(false);
                                }
                            });
                        }
                    });

                    confirmAdd.setNeutralButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    confirmAdd.show();
                }
            }
        });
    }
}

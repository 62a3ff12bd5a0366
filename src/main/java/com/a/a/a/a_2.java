package com.a.a.a;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * The app's HTTP client: android-async-http's AsyncHttpClient under the names the app calls.
 */
public class a_2 extends AsyncHttpClient {

    public void a(int timeout) {
        setTimeout(timeout);
    }

    public void b(int timeout) {
        setResponseTimeout(timeout);
    }

    public void a(int retries, int timeout) {
        setMaxRetriesAndTimeout(retries, timeout);
    }

    /** Sends the params as a POST form. */
    public void a(String url, q params, ResponseHandlerInterface handler) {
        post(url, params, handler);
    }

    /** Sends the params in the query of a GET. */
    public void b(String url, q params, ResponseHandlerInterface handler) {
        get(url, params, handler);
    }

    /** GETs a full URL. */
    public void a(String url, ResponseHandlerInterface handler) {
        get(url, handler);
    }
}

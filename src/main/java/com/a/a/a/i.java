package com.a.a.a;

import a.a.a.a.e_2;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's JSON response handler: android-async-http's JsonHttpResponseHandler. Each callback
 * does nothing unless the caller overrides it.
 */
public class i extends JsonHttpResponseHandler {

    public void d() {
    }

    public void e() {
    }

    public void a(int retryNo) {
    }

    public void a(int statusCode, e_2[] headers, JSONObject response) {
    }

    public void a(int statusCode, e_2[] headers, JSONArray response) {
    }

    public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
    }

    public void a(int statusCode, e_2[] headers, Throwable throwable, JSONObject errorResponse) {
    }

    @Override
    public void onStart() {
        d();
    }

    @Override
    public void onFinish() {
        e();
    }

    @Override
    public void onRetry(int retryNo) {
        a(retryNo);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        a(statusCode, e_2.a(headers), response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        a(statusCode, e_2.a(headers), response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        a(statusCode, e_2.a(headers), responseString, throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        a(statusCode, e_2.a(headers), throwable, errorResponse);
    }
}

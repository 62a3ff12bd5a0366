package com.a.a.a;

import com.loopj.android.http.RequestParams;

/**
 * The app's request params: android-async-http's RequestParams. Values are Strings, or Editables
 * sent as their text.
 */
public class q extends RequestParams {

    public void a(String key, Object value) {
        put(key, value);
    }
}

package a.a.a.a;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * The response header type the app's handlers receive: a header of android-async-http's
 * httpclient.
 */
public class e_2 extends BasicHeader {

    public e_2(Header header) {
        super(header.getName(), header.getValue());
    }

    /** Copies the library's headers into this type; null stays null. */
    public static e_2[] a(Header[] headers) {
        if (headers == null) {
            return null;
        }
        e_2[] copies = new e_2[headers.length];
        for (int i = 0; i < headers.length; i++) {
            copies[i] = new e_2(headers[i]);
        }
        return copies;
    }
}

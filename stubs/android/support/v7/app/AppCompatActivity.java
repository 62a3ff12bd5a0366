package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity, which is served only as an AAR: a plain
 * Activity, whose framework theme gives the action bar.
 */
public class AppCompatActivity extends Activity {
}

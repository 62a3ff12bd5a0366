package android.support.v7.app;

/**
 * Stand-in: the support library's activity under the short name most screens extend.
 */
public class c extends AppCompatActivity {
}

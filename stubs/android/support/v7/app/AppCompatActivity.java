// Stand-in for android.support.v7.app.AppCompatActivity (support library): here a plain platform
// Activity.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}

// Stand-in for the Android support library's AppCompatActivity (not the real library).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

/**
 * Uses the framework's action bar support: the toolbar becomes the activity's action bar, so the
 * options menu shows in it and its up button reaches onOptionsItemSelected as android.R.id.home.
 * The activity's theme must have no action bar of its own.
 */
public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar());
    }
}

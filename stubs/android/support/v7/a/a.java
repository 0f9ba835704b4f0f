// Stand-in for the Android support library's ActionBar, obfuscated name (not the real library).
package android.support.v7.a;

import android.app.ActionBar;

public class a {
    private final ActionBar mActionBar;

    a(ActionBar actionBar) {
        mActionBar = actionBar;
    }

    /**
     * setHomeAsUpIndicator; also turns the up button on, so the indicator shows.
     */
    public void a(int resId) {
        mActionBar.setHomeAsUpIndicator(resId);
        mActionBar.setDisplayHomeAsUpEnabled(true);
    }
}

// Stand-in for the Android support library's ActionBar (not the real library).
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar mActionBar;

    ActionBar(android.app.ActionBar actionBar) {
        mActionBar = actionBar;
    }

    /**
     * Also turns the up button on, so the indicator shows.
     */
    public void setHomeAsUpIndicator(int resId) {
        mActionBar.setHomeAsUpIndicator(resId);
        mActionBar.setDisplayHomeAsUpEnabled(true);
    }
}

// Stand-in for the Android support library's FragmentActivity (not the real library).
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.b.o;

/**
 * An activity with a fragment manager that follows its lifecycle.
 */
public class FragmentActivity extends Activity {
    private o mFragments;

    /**
     * getSupportFragmentManager under its obfuscated name.
     */
    public o f() {
        return getSupportFragmentManager();
    }

    public o getSupportFragmentManager() {
        if (mFragments == null) {
            mFragments = new o(this);
        }
        return mFragments;
    }

    private FragmentManager fragments() {
        return getSupportFragmentManager();
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments().execPendingActions();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragments().dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        fragments().dispatchPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fragments().dispatchSaveInstanceState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragments().dispatchDestroy();
    }
}

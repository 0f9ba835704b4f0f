// Stand-in for the Android support library's FragmentActivity (not the real library).
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * An activity with a fragment manager that follows its lifecycle.
 */
public class FragmentActivity extends Activity {
    private FragmentManager mFragments;

    public FragmentManager getSupportFragmentManager() {
        if (mFragments == null) {
            mFragments = new FragmentManager(this);
        }
        return mFragments;
    }

    @Override
    protected void onStart() {
        super.onStart();
        getSupportFragmentManager().execPendingActions();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getSupportFragmentManager().dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getSupportFragmentManager().dispatchPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Fragments get a fresh Bundle and nothing goes into outState, so no fragment state is
        // restored, unlike the library.
        getSupportFragmentManager().dispatchSaveInstanceState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportFragmentManager().dispatchDestroy();
    }
}

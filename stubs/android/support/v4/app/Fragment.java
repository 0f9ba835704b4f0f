// Stand-in for the Android support library's Fragment (not the real library).
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment whose lifecycle is driven by the stand-in FragmentManager of its activity.
 */
public class Fragment {
    FragmentActivity mActivity;
    int mContainerId;
    View mView;
    boolean mHidden;
    boolean mResumed;

    public final FragmentActivity getActivity() {
        return mActivity;
    }

    public View getView() {
        return mView;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }
}

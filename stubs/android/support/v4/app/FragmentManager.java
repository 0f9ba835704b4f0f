// Stand-in for the Android support library's FragmentManager (not the real library).
package android.support.v4.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the fragments of one activity. Committed transactions run on the main looper (or at the
 * latest when the activity starts); fragments follow the activity into resumed, paused and
 * destroyed.
 */
public class FragmentManager {
    private final FragmentActivity mHost;
    private final List<Fragment> mAdded = new ArrayList<Fragment>();
    private final List<Runnable> mPending = new ArrayList<Runnable>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mResumed;
    private boolean mDestroyed;

    private final Runnable mExecCommit = new Runnable() {
        @Override
        public void run() {
            execPendingActions();
        }
    };

    FragmentManager(FragmentActivity host) {
        mHost = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /**
     * Queues the operations of a committed transaction.
     */
    void enqueue(Runnable ops) {
        mPending.add(ops);
        mHandler.removeCallbacks(mExecCommit);
        mHandler.post(mExecCommit);
    }

    void execPendingActions() {
        while (!mPending.isEmpty() && !mDestroyed) {
            mPending.remove(0).run();
        }
    }

    /**
     * Puts the fragment into the activity's view with the given id.
     */
    void add(int containerId, Fragment f) {
        View container = mHost.findViewById(containerId);
        if (!(container instanceof ViewGroup)) {
            throw new IllegalArgumentException("No view found for id 0x"
                    + Integer.toHexString(containerId) + " for fragment " + f);
        }
        attach(f, (ViewGroup) container);
    }

    /**
     * Removes the fragments in the container with the given id, then adds this one.
     */
    void replace(int containerId, Fragment f) {
        for (Fragment old : new ArrayList<Fragment>(mAdded)) {
            if (old != f && old.mContainerId == containerId) {
                remove(old);
            }
        }
        add(containerId, f);
    }

    void setHidden(Fragment f, boolean hidden) {
        if (f.mHidden == hidden) {
            return;
        }
        f.mHidden = hidden;
        if (f.mView != null) {
            f.mView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
        f.onHiddenChanged(hidden);
    }

    /**
     * Creates the fragment's view in the container (unless it has one) and brings it up to the
     * activity's state.
     */
    void attach(Fragment f, ViewGroup container) {
        f.mActivity = mHost;
        f.mContainerId = container.getId();
        if (!mAdded.contains(f)) {
            mAdded.add(f);
        }
        if (f.mView == null) {
            f.mView = f.onCreateView(mHost.getLayoutInflater(), container, null);
            if (f.mView != null) {
                if (f.mHidden) {
                    f.mView.setVisibility(View.GONE);
                }
                container.addView(f.mView);
            }
            f.onViewStateRestored(null);
        }
        if (mResumed && !f.mResumed) {
            f.mResumed = true;
            f.onResume();
        }
    }

    /**
     * Destroys the fragment's view but keeps the fragment.
     */
    void detach(Fragment f) {
        if (f.mResumed) {
            f.mResumed = false;
            f.onPause();
        }
        if (f.mView != null) {
            f.onDestroyView();
            ViewGroup parent = (ViewGroup) f.mView.getParent();
            if (parent != null) {
                parent.removeView(f.mView);
            }
            f.mView = null;
        }
    }

    private void remove(Fragment f) {
        detach(f);
        f.onDestroy();
        mAdded.remove(f);
    }

    void dispatchResume() {
        mResumed = true;
        for (Fragment f : new ArrayList<Fragment>(mAdded)) {
            if (f.mView != null && !f.mResumed) {
                f.mResumed = true;
                f.onResume();
            }
        }
    }

    void dispatchPause() {
        mResumed = false;
        for (Fragment f : new ArrayList<Fragment>(mAdded)) {
            if (f.mResumed) {
                f.mResumed = false;
                f.onPause();
            }
        }
    }

    void dispatchSaveInstanceState() {
        for (Fragment f : new ArrayList<Fragment>(mAdded)) {
            f.onSaveInstanceState(new Bundle());
        }
    }

    void dispatchDestroy() {
        mDestroyed = true;
        mHandler.removeCallbacks(mExecCommit);
        for (Fragment f : new ArrayList<Fragment>(mAdded)) {
            remove(f);
        }
    }
}

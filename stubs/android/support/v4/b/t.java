// Stand-in for the Android support library's FragmentTransaction, obfuscated name (not the real library).
package android.support.v4.b;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects add/replace/show/hide operations; commit hands them to the manager, which runs them
 * in order on the main looper.
 */
public class t {
    private final FragmentManager mManager;
    private final List<Runnable> mOps = new ArrayList<Runnable>();

    public t(FragmentManager manager) {
        mManager = manager;
    }

    /**
     * add
     */
    public t a(final int containerId, final Fragment f) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                mManager.add(containerId, f);
            }
        });
        return this;
    }

    /**
     * replace
     */
    public t b(int containerId, Fragment f) {
        return replace(containerId, f);
    }

    public t replace(final int containerId, final Fragment f) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                mManager.replace(containerId, f);
            }
        });
        return this;
    }

    public t show(Fragment f) {
        return setHidden(f, false);
    }

    /**
     * hide
     */
    public t a(Fragment f) {
        return setHidden(f, true);
    }

    private t setHidden(final Fragment f, final boolean hidden) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                mManager.setHidden(f, hidden);
            }
        });
        return this;
    }

    /**
     * commit
     */
    public int a() {
        return commit();
    }

    public int commit() {
        final List<Runnable> ops = new ArrayList<Runnable>(mOps);
        mManager.enqueue(new Runnable() {
            @Override
            public void run() {
                for (Runnable op : ops) {
                    op.run();
                }
            }
        });
        // Not added to the back stack.
        return -1;
    }
}

// Stand-in for the Android support library's FragmentTransaction (not the real library).
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects add/replace/show/hide operations; commit hands them to the manager, which runs them
 * in order on the main looper.
 */
public class FragmentTransaction {
    private final FragmentManager mManager;
    private final List<Runnable> mOps = new ArrayList<Runnable>();

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(final int containerId, final Fragment f) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                mManager.add(containerId, f);
            }
        });
        return this;
    }

    public FragmentTransaction replace(final int containerId, final Fragment f) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                mManager.replace(containerId, f);
            }
        });
        return this;
    }

    public FragmentTransaction show(Fragment f) {
        return setHidden(f, false);
    }

    public FragmentTransaction hide(Fragment f) {
        return setHidden(f, true);
    }

    private FragmentTransaction setHidden(final Fragment f, final boolean hidden) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                mManager.setHidden(f, hidden);
            }
        });
        return this;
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

// Stand-in for the Android support library's Snackbar (not the real library).
package android.support.design.widget;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bar with the message and an optional action, added at the bottom of the window's content
 * view and removed again after its duration or when the action is clicked.
 */
public final class Snackbar {
    public static final int LENGTH_LONG = 0;

    private final ViewGroup mParent;
    private final LinearLayout mView;
    private final int mDuration;
    private final Runnable mDismiss = new Runnable() {
        @Override
        public void run() {
            mParent.removeView(mView);
        }
    };

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        mParent = parent;
        mDuration = duration;
        mView = new LinearLayout(parent.getContext());
        mView.setBackgroundColor(0xFF323232);
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        mView.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(parent.getContext());
        message.setText(text);
        message.setTextColor(Color.WHITE);
        mView.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Shows the bar in the window content view that holds the given view.
     */
    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = null;
        // Only FrameLayout ancestors count here; the library also stops at a CoordinatorLayout.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof FrameLayout) {
                parent = (ViewGroup) v;
                if (v.getId() == android.R.id.content) {
                    break;
                }
            }
        }
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        return new Snackbar(parent, text, duration);
    }

    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        // A null listener still adds a clickable action; the library hides it when the listener is
        // null or the text empty.
        TextView action = new TextView(mView.getContext());
        action.setText(text);
        action.setTextColor(0xFFFF4081);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                mParent.removeView(mView);
            }
        });
        mView.addView(action);
        return this;
    }

    public void show() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        mParent.addView(mView, lp);
        // LENGTH_INDEFINITE also closes after 1500 ms here, whereas the library keeps it until
        // dismissed.
        new Handler(Looper.getMainLooper()).postDelayed(mDismiss, mDuration == LENGTH_LONG ? 2750 : 1500);
    }
}

// Stand-in for the Android support library's SwipeRefreshLayout (not the real library).
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps one scrolling child. Pulling down while the child is at its top, further than 64dp,
 * starts refreshing and calls the listener. While refreshing a dot in the first scheme colour
 * is drawn at the progress offset.
 */
public class SwipeRefreshLayout extends FrameLayout {
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private int[] mColors = new int[0];
    private int mProgressOffset;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private final float mTriggerDistance;
    private float mDownY;
    private boolean mDragging;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = 64 * getResources().getDisplayMetrics().density;
        mProgressOffset = (int) mTriggerDistance;
    }

    public void setColorSchemeResources(int... colorResIds) {
        mColors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            mColors[i] = getResources().getColor(colorResIds[i]);
        }
        invalidate();
    }

    public void setProgressViewOffset(boolean scale, int start, int end) {
        mProgressOffset = end;
        invalidate();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        invalidate();
    }

    private boolean canChildScrollUp() {
        return getChildCount() > 0 && getChildAt(0).canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev) && mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    /**
     * Follows a pull down; a release further than the trigger distance starts refreshing. False
     * while no pull can start (disabled, refreshing, or the child not at its top).
     */
    private boolean track(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mDownY > mTouchSlop) {
                    mDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging && ev.getY() - mDownY > mTriggerDistance) {
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                mDragging = false;
                break;
            default:
                mDragging = false;
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mRefreshing) {
            float radius = 10 * getResources().getDisplayMetrics().density;
            mPaint.setColor(mColors.length > 0 ? mColors[0] : 0xFF33B5E5);
            canvas.drawCircle(getWidth() / 2f, mProgressOffset - radius, radius, mPaint);
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}

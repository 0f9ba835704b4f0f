/*
 * Wraps a vertical RecyclerView and an empty/reload panel, each inside its own pull-to-refresh
 * layout, and switches between them by a single field, currentState. init binds the adapter and
 * list, wires both refresh layouts to onRefresh and starts in the refreshing state; the caller
 * then hands each response to onDataChanged, which replaces or appends items according to that
 * state and shows the list, the empty view or the reload view. Scrolling to rest on the last item
 * calls LastItemVisibleListener until loading is complete. The same states are mirrored into the
 * adapter through setCurrentDataState.
 */
package com.zalmetec.sunny.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BasePresenter;
import com.zalmetec.sunny.base.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SwipeRefreshRecyclerView<T> extends LinearLayout implements SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    private LayoutInflater mInflater = null;

    //recyclerview
    RecyclerView recycleview;
    //装饰刷新
    SwipeRefreshLayout swiperefreshlayout;
    /**
     * Wraps the empty container, so pulling on the empty or reload view also triggers a refresh.
     */
    SwipeRefreshLayout emptySwipeRefreshlayout;
    //数据装载集合
    private List<T> mList = new ArrayList<T>();
    //适配器
    private BasePresenter<T> mAdapter;
    /**
     * Decides what onDataChanged does with the next list; onRefresh, showRefreshing, loadingMore,
     * reload, showEmpty and loadComplete each set it.
     */
    private int currentState = STATE_IDLE;
    private Context mContext = null;
    private EmptyView emptyView = null;
    private ReloadView reloadView = null;
    /**
     * Kept only to be forwarded to the adapter in setOnItemClickListener.
     */
    private BasePresenter.OnItemClickListener mOnItemClickListener = null;
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = null;
    private LastItemVisibleListener mLastItemVisibleListener = null;
    LinearLayout emptyContainerLayout;
    /**
     * One params instance reused for all three addView calls in initUI.
     */
    private LinearLayout.LayoutParams LAYOUT_PARAMS = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    public SwipeRefreshRecyclerView(Context context) {
        super(context);
        mContext = context;
        initUI();
    }

    public SwipeRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUI();
    }

    public SwipeRefreshRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initUI();
    }

    private void initUI() {
        setOrientation(VERTICAL);
        mInflater = LayoutInflater.from(mContext);
        // Inflated with no parent, so the root's XML layout params are not applied; addView below
        // gives it MATCH_PARENT in both directions instead.
        rootView = mInflater.inflate(R.layout.swiperefreshgridview_layout, null);
        recycleview = (RecyclerView) rootView.findViewById(R.id.recycleview);
        recycleview.addItemDecoration(new DividerItemDecoration(mContext, VERTICAL));
        swiperefreshlayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefreshlayout);
        emptySwipeRefreshlayout = (SwipeRefreshLayout) rootView.findViewById(R.id.emptySwipeRefreshlayout);
        emptyContainerLayout = (LinearLayout) rootView.findViewById(R.id.emptyContainerLayout);
        emptyView = new EmptyView(mContext);
        // Both views share the container; reload and showEmpty each show one and hide the other.
        emptyContainerLayout.addView(emptyView, LAYOUT_PARAMS);
        reloadView = new ReloadView(mContext);
        emptyContainerLayout.addView(reloadView, LAYOUT_PARAMS);
        addView(rootView, LAYOUT_PARAMS);
    }

    /**
     * 设置数据数据
     *
     * @param adapter
     * @param list
     */
    public void init(BasePresenter<T> adapter, List<T> list) {
        mAdapter = adapter;
        // mList becomes the caller's list; onDataChanged later changes it in place with clear and
        // addAll rather than replacing it.
        mList = list;
        mAdapter.setList(mList);
        swiperefreshlayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swiperefreshlayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        // Both layouts report to this view's onRefresh, which sets the state before calling the
        // outer listener.
        swiperefreshlayout.setOnRefreshListener(this);

        emptySwipeRefreshlayout.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_green_dark, android.R.color.holo_blue_light, android.R.color.holo_orange_dark);
        emptySwipeRefreshlayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        emptySwipeRefreshlayout.setOnRefreshListener(this);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(VERTICAL);
        recycleview.setLayoutManager(linearLayoutManager);
        recycleview.setAdapter(mAdapter);
        recycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastVisibleItem = -1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Read again here as the last completely visible position, so the value from
                // onScrolled is overwritten before it is used.
                lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                // Any scroll state change moves the adapter to STATE_LOADMORE unless everything
                // has been loaded.
                if (mAdapter != null && currentState != STATE_LOADCOMPLETE)
                    mAdapter.setCurrentDataState(STATE_LOADMORE);

                // Fires at rest when the last item is fully visible: with 20 items, position 19 +
                // 1 equals 20. mAdapter is set before this listener is added.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == mAdapter.getItemCount()) {
                    if (currentState != STATE_LOADCOMPLETE)
                        if (null != mLastItemVisibleListener)
                            mLastItemVisibleListener.lastItemVisible();
                }
            }
        });
        // Leaves the view in STATE_REFRESHING with the spinner showing, so the first onDataChanged
        // replaces the list.
        showRefreshing();
    }

    /**
     * Only the list layout's spinner is shown; the adapter is put in STATE_IDLE.
     */
    public void showRefreshing() {
        currentState = STATE_REFRESHING;
        if (null != mAdapter) mAdapter.setCurrentDataState(STATE_IDLE);
        swiperefreshlayout.setRefreshing(true);
    }

    /**
     * Clears both spinners; onDataChanged never stops them, so callers do it here.
     */
    public void hideRefreshing() {
        swiperefreshlayout.setRefreshing(false);
        emptySwipeRefreshlayout.setRefreshing(false);
    }

    public void loadComplete() {
        // STATE_LOADCOMPLETE stops the scroll listener from calling lastItemVisible.
        currentState = STATE_LOADCOMPLETE;
        if (mAdapter != null) {
            mAdapter.setCurrentDataState(STATE_LOADCOMPLETE);
        }
        emptySwipeRefreshlayout.setVisibility(View.GONE);
        swiperefreshlayout.setVisibility(View.VISIBLE);
    }

    public void loadingMore() {
        // The next successful onDataChanged appends its list instead of replacing it.
        currentState = STATE_LOADMORE;
        if (mAdapter != null) {
            mAdapter.setCurrentDataState(STATE_LOADMORE);
            mAdapter.notifyDataSetChanged();
        }
        emptySwipeRefreshlayout.setVisibility(View.GONE);
        swiperefreshlayout.setVisibility(View.VISIBLE);
    }

    private void reload() {
        // Reached when a failed request leaves no items; shows the reload view inside the empty
        // layout.
        currentState = STATE_RELOAD;
        if (mAdapter != null) {
            mAdapter.setCurrentDataState(STATE_RELOAD);
        }
        emptySwipeRefreshlayout.setVisibility(View.VISIBLE);
        swiperefreshlayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        reloadView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        currentState = STATE_EMPTY;
        if (mAdapter != null) {
            mAdapter.setCurrentDataState(STATE_EMPTY);
        }
        emptySwipeRefreshlayout.setVisibility(View.VISIBLE);
        swiperefreshlayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
    }

    /**
     * 数据刷新状态
     *
     * @param list
     * @param allSize       需要加载的数据总大小
     * @param requestStatus 通讯是否成功
     */
    public void onDataChanged(List<T> list, int allSize, boolean requestStatus) {
        // An allSize of -1 only resets the adapter to STATE_IDLE and redraws; the list,
        // currentState and visible layout stay as they are.
        if (allSize == -1) {
            if (mAdapter != null) {
                mAdapter.setCurrentDataState(STATE_IDLE);
                mAdapter.notifyDataSetChanged();
            }
            return;
        }
        // A failed request with items already held keeps them: the switch below drops its list,
        // as in any state it does not name.
        if (!requestStatus && mList.size() == 0) {
            reload();
            return;
        }
        // REFRESHING, LOADING, IDLE and RELOAD replace the list, LOADMORE appends, and any other
        // state drops the incoming list.
        switch (requestStatus ? currentState : STATE_EMPTY) {
            case STATE_REFRESHING:
                mList.clear();
                mList.addAll(list);
                break;
            case STATE_LOADING:
            case STATE_IDLE:
            case STATE_RELOAD:
                mList.clear();
                mList.addAll(list);
                break;
            case STATE_LOADMORE:
                mList.addAll(list);
                break;
            default:
                break;
        }
        // More items remain, e.g. allSize 50 with 20 held. Leaving STATE_LOADCOMPLETE lets
        // reaching the end call lastItemVisible again. Rows bring the list back in place of the
        // empty or reload view.
        if (allSize > mList.size()) {
            if (currentState == STATE_LOADCOMPLETE) {
                currentState = STATE_IDLE;
            }
            if (mList.size() == 0) {
                // Reached when allSize is positive but no items are held, e.g. allSize 5 after a
                // successful list that was dropped or empty.
                showEmpty();
            } else {
                emptySwipeRefreshlayout.setVisibility(View.GONE);
                swiperefreshlayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mList.size() == 0) {
                showEmpty();
            } else {
                // Everything is held, e.g. allSize 20 with 20 items: the list stays visible and
                // further lastItemVisible calls stop.
                loadComplete();
            }
        }
        // The adapter always ends in STATE_IDLE here, even after loadComplete set it; currentState
        // keeps its own value.
        if (mAdapter != null) {
            mAdapter.setCurrentDataState(STATE_IDLE);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setOnLastItemVisibleListener(LastItemVisibleListener lastItemVisibleListener) {
        mLastItemVisibleListener = lastItemVisibleListener;

    }

    public void setOnItemClickListener(BasePresenter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
        // Forwarded only once the adapter exists; init does not pass on a listener stored earlier,
        // so call this after init.
        if (mAdapter != null)
            mAdapter.setOnItemClickListener(mOnItemClickListener);
    }

    public RecyclerView getRecyclerView() {
        return recycleview;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnReloadClickListener(OnClickListener listener) {
        // reloadView is created in initUI, so every constructor leaves it set.
        if (reloadView != null) reloadView.setOnClickListener(listener);
    }

    @Override
    public void onRefresh() {
        // Set before the outer listener runs, so its later call to onDataChanged replaces the
        // list.
        currentState = STATE_REFRESHING;
        if (null != mOnRefreshListener) {
            mOnRefreshListener.onRefresh();
        }
    }

    public void setRefreshable(boolean enable) {
        // Affects only the list layout; the empty layout stays pullable.
        swiperefreshlayout.setEnabled(enable);
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
        swiperefreshlayout.setOnTouchListener(touchListener);
    }

    public interface LastItemVisibleListener {
        public void lastItemVisible();
    }

    //是否正在刷新
    public boolean isRefreshing() {
        // True from a pull or showRefreshing until a later call sets another state.
        return currentState == STATE_REFRESHING || currentState == STATE_ALLLOADVIEW;
    }

    /**
     * These values are compared only for equality in this class, never ordered.
     */
    public static final int STATE_EMPTY = 0;
    public static final int STATE_ALLLOADVIEW = 3;
    public static final int STATE_RELOAD = 4;
    public static final int STATE_IDLE = -1;
    public static final int STATE_LOADING = -2;
    public static final int STATE_REFRESHING = -3;
    public static final int STATE_LOADMORE = -4;
    public static final int STATE_LOADCOMPLETE = -5;
}

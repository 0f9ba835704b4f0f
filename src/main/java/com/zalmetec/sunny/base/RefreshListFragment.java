/*
 * Base for paged list screens. A swipe-to-refresh RecyclerView shows dataList through the adapter
 * from createAdapter, and subclasses fetch pages in loadPage and report back with sendDataMessage
 * or sendMessage. Replies travel through a Handler, which passes the rows to the list and stops
 * the refresh spinner. currentPage is advanced before each load-more request and stepped back when
 * the reply is an error code or an empty page, so the next scroll asks for that same page again.
 * Pull-to-refresh and the reload button both restart from startPage.
 */
package com.zalmetec.sunny.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.widget.SwipeRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷新列表Fragment
 */
public abstract class RefreshListFragment<T, V extends BasePresenter<T>> extends BaseFragment {
    protected SwipeRefreshRecyclerView<T> recyclerView;
    protected int startPage = 1;// 开始页号
    protected int pageSize = 10;// 每页加载几条数据
    protected int currentPage = startPage;// 当前页号
    private int totalCount = 0;
    protected boolean refreshable = true;
    protected boolean loadOnStart = true;
    protected List<T> dataList = new ArrayList<>();
    protected BasePresenter<T> adapter = null;
    protected int layoutId = R.layout.fragment_base_refresh_recycler;
    /**
     * Bound to the looper of the thread that constructs the fragment, so loadPage may post its
     * results from another thread and they are applied on that one.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -10003:
                case -10002: {
                    // Error codes add no rows and undo the page advance made for this request.
                    recyclerView.onDataChanged(new ArrayList<T>(), 0, false);
                    currentPage--;
                }
                break;
                case -10001: {
                    recyclerView.onDataChanged(new ArrayList<T>(), 0, false);
                    currentPage--;
                }
                break;
                case 10000: {
                    recyclerView.onDataChanged(new ArrayList<T>(), 0, false);
                    currentPage--;
                }
                break;
                case 10001: {
                    @SuppressWarnings("unchecked")
                    ArrayList<T> dataList = (ArrayList<T>) msg.obj;
                    totalCount = msg.arg1;
                    // An empty page means the end was reached, and stepping back keeps currentPage
                    // on the last page that had rows.
                    if (dataList.size() == 0) {
                        //没有数据了
                        currentPage--;
                    }
                    recyclerView.onDataChanged(dataList, totalCount, true);
                }
                break;
            }
            // Runs for every message, unknown codes included, so the spinner is stopped after each
            // reply.
            recyclerView.hideRefreshing();
        }
    };

    protected RefreshListFragment() {
        refreshable = true;
    }

    protected void sendDataMessage(int msgCode, int totalCount, List<T> data) {
        Message msg = handler.obtainMessage();
        msg.what = msgCode;
        msg.arg1 = totalCount;
        if (data != null) {
            msg.obj = data;
        } else {
            // Null data becomes an empty list, so the success branch never casts or sizes a null.
            msg.obj = new ArrayList<T>();
        }
        handler.sendMessage(msg);
    }

    protected void sendMessage(int msgCode, int totalCount) {
        sendDataMessage(msgCode, totalCount, null);
    }

    /**
     * 创建适配器
     */
    abstract protected V createAdapter();

    /**
     * 加载数据
     */
    abstract protected void loadPage(int pageNum);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(layoutId, container, false);
        recyclerView = (SwipeRefreshRecyclerView<T>) rootView.findViewById(R.id.recycleView_base_refresh);
        adapter = createAdapter();
        recyclerView.init(adapter, dataList);
        recyclerView.setRefreshable(refreshable);
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadFirstPage();
            }
        });

        recyclerView.setOnLastItemVisibleListener(new SwipeRefreshRecyclerView.LastItemVisibleListener() {
            @Override
            public void lastItemVisible() {
                recyclerView.loadingMore();
                // Pre-increment: with currentPage at 1 this requests page 2, and a failing or
                // empty reply brings it back to 1.
                loadPage(++currentPage);
            }
        });

        recyclerView.setOnReloadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPage = startPage;
                loadPage(currentPage);
            }
        });

        if (loadOnStart) {
            currentPage = startPage;
            loadPage(currentPage);
        }
        return rootView;
    }

    protected void reloadFirstPage() {
        currentPage = startPage;
        loadPage(currentPage);
    }
}

/*
 * Pages a station's comments into the base refresh list from the comment/list endpoint, using the
 * station id from the host activity's intent.
 */
package com.zalmetec.sunny.module.charge.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmetec.sunny.base.BasePresenter;
import com.zalmetec.sunny.base.RefreshListFragment;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.module.charge.adapter.CommentAdapter;
import com.zalmetec.sunny.module.charge.entity.CommentList;
import com.zalmetec.sunny.util.ToastDateUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentListFragment extends RefreshListFragment {

    long stationId;

    @Override
    protected BasePresenter createAdapter() {
        return createCommentAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected CommentAdapter createCommentAdapter() {
        return new CommentAdapter(getActivity());
    }

    @Override
    protected void loadPage(int page) {
        // Read from the host activity's intent on every page load, and -1 when the extra is
        // absent; the path segments are station id, page size and page.
        stationId = getActivity().getIntent().getLongExtra("stationId", -1);
        HttpConnection.getConnection().httpGet("comment/list",
                commentHandler, String.valueOf(stationId), String.valueOf(pageSize), String.valueOf(page));
    }

    /**
     * head.total becomes the total sent with the page. A missing head or total throws inside the
     * try, and the list then gets an empty page with total 0.
     */
    private ResultHandler commentHandler = new ResultHandler() {
        @Override
        protected void onSuccess(String response) {
            try {
                JSONObject reply = JSON.parseObject(response);
                String body = reply.getString("body");
                String head = reply.getString("head");

                JSONObject headParams = JSON.parseObject(head);
                int total = headParams.getInteger("total");

                List<CommentList> elements = JSON.parseArray(body, CommentList.class);

                sendDataMessage(10001, total, elements);
            } catch (Exception e) {
                sendDataMessage(10001, 0, new ArrayList<CommentList>());
                e.printStackTrace();
            }
        }

        @Override
        protected void onFailure(String errorMsg) {
            // A failed request differs from a bad reply: it sends code 10000 with no list and
            // shows a toast.
            sendMessage(10000, 0);
            ToastDateUtils.showToast("获取评论列表失败！");
        }
    };

}

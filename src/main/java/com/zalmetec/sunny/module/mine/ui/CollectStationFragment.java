/*
 * Lists the user's collected stations page by page and lets a row be swiped away to delete that
 * station on the server. loadPage asks pileStation/collectList for a page with the logged-in
 * user's token, and stationCallback parses the head total and the body list and passes them to the
 * base class through sendDataMessage. onCreateView attaches an ItemTouchHelper to the base class's
 * RecyclerView. Its swipe handler posts pileStation/delete, and the row is dropped from the shared
 * adapter only after that call succeeds.
 */
package com.zalmetec.sunny.module.mine.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmetec.sunny.base.BasePresenter;
import com.zalmetec.sunny.base.RefreshListFragment;
import com.zalmetec.sunny.common.global.DialogHelper;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.module.charge.entity.PileStation;
import com.zalmetec.sunny.module.mine.adapter.PileStationAdapter;
import com.zalmetec.sunny.module.mine.entity.CommonUser;
import com.zalmetec.sunny.util.ToastDateUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectStationFragment extends RefreshListFragment {
	/**
	 * Page size sent with every collected-list request; this fragment sends it in place of the
	 * base class's pageSize, which the other lists use.
	 */
	private int collectPageSize = 30;
	@Override
	protected BasePresenter createAdapter() {
		return createStationAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The helper is built after super.onCreateView, because it is bound to the RecyclerView
		// inside the base class's refresh view.
		android.support.v7.widget.helper.ItemTouchHelper mItemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(
				new android.support.v7.widget.helper.ItemTouchHelper.SimpleCallback(layoutId, layoutId) {
			@Override
			public boolean onMove(RecyclerView recyclerView,
					RecyclerView.ViewHolder viewHolder,
					RecyclerView.ViewHolder target) {
				// Returning false means a drag never moves a row, so only swipes have an effect.
				return false;
			}

			// 滑动删除收藏的电站
			@Override
			public void onSwiped(final RecyclerView.ViewHolder vh, int direction) {
				// The user is read when the swipe happens, and that user's token is sent with the
				// delete.
				final CommonUser cu = LoginUserHelper.getHelper().getUserInfo();
				// The position captured at swipe time is used both to find the station id and to
				// remove the row. The row is removed only after the server reports success; a
				// failure shows a toast and rebinds the rows, which brings the swiped one back.
				final int position = vh.getAdapterPosition();
				JSONObject params = new JSONObject();
				// The swiped row's adapter item is cast to PileStation, and its id is sent as a
				// Long under stationId.
				params.put("stationId", Long.valueOf(((PileStation) adapter.getItem(position)).getId()));
				params.put("token", cu.token);
				HttpConnection.getConnection().httpPostViaJson(
						"pileStation/delete",
						params, 
						new ResultHandler() {

							@Override
							protected void onSuccess(String arg0) {
								ToastDateUtils.showToast("删除成功");
								// Closes any dialog shown through DialogHelper before the row is
								// dropped.
								DialogHelper.dismiss();
								// The item is removed from the adapter's data first, and then the
								// view is told of the removal so the row animates out; both steps
								// use the same captured position.
								adapter.removeAtIndex(position);
								adapter.notifyItemRemoved(position);
							}

							@Override
							protected void onFailure(String arg0) {
								ToastDateUtils.showToast("删除失败");
								adapter.notifyDataSetChanged();
							}
						});
			}
		});
		mItemTouchHelper.attachToRecyclerView(recyclerView.getRecyclerView());
		return view;
	}

	private ResultHandler stationCallback = new ResultHandler() {

		@Override
		protected void onSuccess(String result) {
			try {

				// The reply should hold a body string with the station array and a head string
				// with total. A missing head or total throws inside this try, because the null
				// Integer is unboxed, and control goes to the catch.
				JSONObject json = JSON.parseObject(result);
				String body = json.getString("body");
				JSONObject head = JSON.parseObject(json.getString("head"));
				// As in the other lists, the count passed on is the head's "total" (rows).
				// A parse error here sends 10000, not 10001.
				int total = head.getInteger("total");

				List<PileStation> stations = JSON.parseArray(body, PileStation.class);

				sendDataMessage(10001, total, stations);

			} catch (Exception e) {

				// The base class still receives a list object here, an empty one, together with a
				// zero count.
				sendDataMessage(10000, 0, new ArrayList<PileStation>());
			}
		}

		@Override
		protected void onFailure(String errorInfo) {
			// A transport or server failure sends only the code and zero, without a list, unlike
			// the parse-error path above.
			sendMessage(10000, 0);
		}
	};

	protected PileStationAdapter createStationAdapter() {
		return new PileStationAdapter(getActivity());
	}

	
	@Override
	protected void loadPage(int pageNumber) {
		CommonUser cu = LoginUserHelper.getHelper().getUserInfo();
		// Arguments go to httpGet positionally: page size, the base class's currentPage field,
		// then the token.
		HttpConnection.getConnection().httpGet("pileStation/collectList",
				stationCallback, String.valueOf(collectPageSize),
				String.valueOf(currentPage), String.valueOf(cu.token));
	}
}

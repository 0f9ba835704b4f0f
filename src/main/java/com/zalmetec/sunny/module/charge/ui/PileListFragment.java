package com.zalmetec.sunny.module.charge.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmetec.sunny.base.BasePresenter;
import com.zalmetec.sunny.base.StaticListFragment;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.module.charge.adapter.PileAdapter;
import com.zalmetec.sunny.module.charge.entity.ChargPile;
import com.zalmetec.sunny.module.charge.entity.PileStation;
import com.zalmetec.sunny.util.ToastDateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Pile list for the station in the host activity's intent. allPiles holds the last loaded result,
 * and the filter and sort calls do nothing until it is set.
 */
public class PileListFragment extends StaticListFragment<ChargPile, PileAdapter> {
	private PileStation station;
	List<ChargPile> filteredPiles;
	List<ChargPile> allPiles;

	private ResultHandler requestHandler = new ResultHandler() {

		@Override
		protected void onSuccess(String data) {
			try {
				// Any parse error, including a missing head or total, is reported as an empty
				// result with total 0 rather than as a failure.
				JSONObject parser = JSON.parseObject(data);
				String piles = parser.getString("body");
				String head = parser.getString("head");
				JSONObject headParser = JSON.parseObject(head);
				int totalPage = headParser.getInteger("total");
				allPiles = JSON.parseArray(piles,
						ChargPile.class);
				sendDataMessage(10001, totalPage, allPiles);
			} catch (Exception e) {
				sendDataMessage(10001, 0, new ArrayList<ChargPile>());
				e.printStackTrace();
			}
		}

		@Override
		protected void onFailure(String data) {
			sendMessage(10000, 0);
			ToastDateUtils.showToast("获取失败");
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read from the host activity's intent here; loadPage depends on station being set.
		station = (PileStation) getActivity().getIntent().getSerializableExtra("station");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	protected PileAdapter createAdapter() {
		return new PileAdapter(getActivity());
	}

	@Override
	protected void loadPage(int pageIndex) {
		HttpConnection.getConnection().httpGet("pile/listPile", requestHandler, "" + station.getId(), "100",
				"" + pageIndex);
	}

	/**
	 * 只显示空闲的桩；sortOrder 为 -1 时不排序
	 */
	public void showAvailablePiles(final int sortOrder) {
		if (allPiles != null) {
			filteredPiles = new ArrayList<ChargPile>();
			for (ChargPile pile : allPiles) {
				// Uses the same status test as sortPiles; keep the two in step.
				if (pile.status == 90) {
					filteredPiles.add(pile);
				}
			}
			if (sortOrder != -1) {
				// Sorts only the filtered copy, so allPiles keeps its order. Order 1 puts the
				// higher type first (types 0,1,0 become 1,0,0) and 0 puts the lower first.
				Collections.sort(filteredPiles, new Comparator() {
					@Override
					public int compare(Object lhs, Object rhs) {
						return comparePiles((ChargPile) lhs, (ChargPile) rhs);
					}

					public int comparePiles(ChargPile lhs, ChargPile rhs) {
						return sortOrder == 1 ? rhs.type - lhs.type : lhs.type - rhs.type;
					}
				});
			}
			adapter.setList(filteredPiles);
			adapter.notifyDataSetChanged();
		}
	}

	public void sortPiles(final int sortOrder, int onlyAvailable) {
		if (allPiles != null) {
			// Sorts allPiles in place, so the order persists into later refreshList calls. Any
			// onlyAvailable other than 1, including -1, shows all piles.
			Collections.sort(allPiles, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					return comparePiles((ChargPile) lhs, (ChargPile) rhs);
				}

				public int comparePiles(ChargPile lhs, ChargPile rhs) {
					return sortOrder == 1 ? rhs.type - lhs.type : lhs.type - rhs.type;
				}
			});
			if (onlyAvailable == 1) {
				filteredPiles = new ArrayList<ChargPile>();
				for (ChargPile pile : allPiles) {
					if (pile.status == 90) {
						filteredPiles.add(pile);
					}
				}
				adapter.setList(filteredPiles);
				adapter.notifyDataSetChanged();
			} else {
				adapter.setList(allPiles);
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void refreshList() {
		if (allPiles != null) {
			adapter.setList(allPiles);
			adapter.notifyDataSetChanged();
		}
	}
}

package com.zalmetec.sunny.module.charge.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseFragment;
import com.zalmetec.sunny.base.NamedItem;
import com.zalmetec.sunny.common.global.LocationHelper;
import com.zalmetec.sunny.common.global.LocationPublisher;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.RequestPolicy;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.config.AppConfig;
import com.zalmetec.sunny.module.charge.entity.PileStation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 充电桩地图/列表Fragment<br>
 */
public class PileStationListFragment extends BaseFragment implements NamedItem, LocationHelper.LocationReceiver {

	/**
	 * Map and list children share one container and get the same station results; the map is the
	 * one shown first.
	 */
	private ChargeMapFragment mapFragment;
	private ChargeListFragment listFragment;
	private FragmentTransaction fragmentTransaction;
	private List<PileStation> stations = new ArrayList<PileStation>();
	private int pageSize = 10;
	private int pageIndex = 1;

	private ResultHandler requestHandler = new ResultHandler() {

		@Override
		protected void onSuccess(String data) {
			try {
				JSONObject parser = JSON.parseObject(data);
				String body = parser.getString("body");
				// Replaces stations with the newly parsed list, while showStations refills the
				// existing list in place.
				stations = JSON.parseArray(body, PileStation.class);

				String head = parser.getString("head");
				HashMap headMap = JSON.parseObject(head, HashMap.class);
				// A total that isn't an Integer throws here and lands in the catch, which
				// shows the empty state.
				int totalPage = (Integer) headMap.get("total");
				mapFragment.setStations(stations, totalPage);
				listFragment.onPileListLoaded(stations, totalPage);
			} catch (Exception e) {
				// Map and list are reset the same way on a parse error as on a request failure.
				mapFragment.refresh();
				listFragment.showEmpty();
				e.printStackTrace();
			}
		}

		@Override
		protected void onFailure(String data) {
			mapFragment.refresh();
			listFragment.showEmpty();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.activity_container, null);

		mapFragment = new ChargeMapFragment();
		listFragment = new ChargeListFragment(this);
		fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.empty_container, mapFragment).add(R.id.empty_container, listFragment)
				.show(mapFragment).hide(listFragment).commit();
		requestLocation();
		return content;
	}

	/**
	 * Subscribing before trigger() means a location delivered straight away still reaches this
	 * fragment. onDestroyView removes the subscription.
	 */
	private void requestLocation() {
		LocationPublisher.getInstance().addSubscibe(this);
		LocationHelper.getInstance(getActivity()).trigger();
	}

	/**
	 * 列表/地图视图切换
	 * 
	 * @param viewType 0 为地图，其他为列表
	 */
	public void switchView(int viewType) {
		fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		if (viewType == 0) {
			fragmentTransaction.show(mapFragment).hide(listFragment).commit();
		} else {
			fragmentTransaction.show(listFragment).hide(mapFragment).commit();
		}
	}

	/**
	 * Until a fix arrives these stay 0, 0 and the default city, and onLcTimeOut loads stations
	 * with them.
	 */
	public double longitude = 0;
	public double latitude = 0;
	public String city = "苏州市";

	public void loadStations() {
		// The city rides as a query string on the last path argument, so page 1 in 苏州市 is sent as
		// "1?city=苏州市".
		HttpConnection.getConnection().httpGet("pileStation/list", requestHandler,
				RequestPolicy.getDefaultPolicy().setRetryTime(2), longitude + "", latitude + "",
				AppConfig.getCityCode() + "", pageSize + "", pageIndex + "?city=" + city);
	}

	@Override
	public void onLcStart() {
	}

	@Override
	public void onLcTimeOut() {
		loadStations();
	}

	@Override
	public void onLcSuccess(BDLocation location) {
		mapFragment.onLcSuccess(location);
		longitude = location.getLongitude();
		latitude = location.getLatitude();
		city = location.getCity();
		loadStations();
	}

	public void showStations(List<PileStation> stations, int totalPage) {
		this.stations.clear();
		this.stations.addAll(stations);;
		mapFragment.setStations(this.stations, totalPage);
	}

	/**
	 * Works like onLcSuccess, except the map also receives the previous location.
	 */
	@Override
	public void onChangeCity(final BDLocation newLocation, final BDLocation oldLocation) {
		mapFragment.onChangeCity(newLocation, oldLocation);
		longitude = newLocation.getLongitude();
		latitude = newLocation.getLatitude();
		city = newLocation.getCity();
		loadStations();
	}

	@Override
	public String getName() {
		return "充电";
	}

	@Override
	public int getIconResId() {
		return R.drawable.tab_btn_cd;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		LocationPublisher.getInstance().removeSubscribe(this);
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

}

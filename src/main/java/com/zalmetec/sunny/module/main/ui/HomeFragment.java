/*
 * Shows a refreshable home list of charging stations near the current position, with a banner
 * strip of news items above it. Location callbacks from LocationPublisher store longitude,
 * latitude and city and then reload page one. loadPage sends those three values with the station
 * list request, so the list follows the last located or chosen place. Pull-to-refresh does not
 * load directly: it asks LocationHelper for a new position, and the location callback then does
 * the reload. pileHandler reports each station result as message 10001, carrying either the total
 * count or -1.
 */
package com.zalmetec.sunny.module.main.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BasePresenter;
import com.zalmetec.sunny.base.NamedItem;
import com.zalmetec.sunny.base.RefreshListFragment;
import com.zalmetec.sunny.common.global.LocationHelper;
import com.zalmetec.sunny.common.global.LocationPublisher;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.RequestPolicy;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.config.AppConfig;
import com.zalmetec.sunny.module.charge.entity.PileStation;
import com.zalmetec.sunny.module.main.adapter.MainAdapter;
import com.zalmetec.sunny.module.main.entity.BannerItem;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends RefreshListFragment implements NamedItem, LocationHelper.LocationReceiver{

    /**
     * These fields stay at 0 and the default city until the first location result or city change.
     * A timeout before any location result loads stations for these values.
     */
    private double longitude = 0;
    private double latitude = 0;
    private String city = "苏州市";
    private boolean firstLoad = true;

    public HomeFragment(){
        // Clears the inherited loadOnStart flag. In this class the first page is requested from
        // the location callbacks instead.
        loadOnStart = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Subscribed once the list exists, as a replayed city change refreshes it.
        LocationPublisher.getInstance().addSubscibe(this);
        return view;
    }

    @Override
    protected BasePresenter createAdapter() {
        return createMainAdapter();
    }

    protected MainAdapter createMainAdapter(){
        return new MainAdapter(getActivity());
    }

    @Override
    protected void loadPage(int page) {
        // Banners are requested along with the station page whenever firstLoad is set.
        if(firstLoad)
            loadNews();
        // The path values go in order: longitude, latitude, search range, page size and page. The
        // city is appended to the page value as a query, so page 1 in the default city becomes
        // "1?city=苏州市". The default policy's retry count is set to 2 here.
        HttpConnection.getConnection().httpGet(
                "pileStation/list",
                pileHandler,
                RequestPolicy.getDefaultPolicy().setRetryTime(2),
                String.valueOf(longitude),
                String.valueOf(latitude),
                String.valueOf(AppConfig.getSearchRange()),
                String.valueOf(pageSize),
                String.valueOf(page).concat(String.format("?city=%s", city))
                );
    }

    private void loadNews() {
        // Uses the default policy with a 10-minute expiry rather than the retry setting used for
        // stations.
        HttpConnection.getConnection().httpGet(
                "news/appNewsList",
                newsHandler,
                RequestPolicy.getDefaultPolicy()
                        .setExpireMinutes(10),
                "5",
                "1",
                "1"
        );
    }

    private ResultHandler newsHandler = new ResultHandler() {
        @Override
        protected void onSuccess(String body) {
            // The reply's "body" field holds the banner array as JSON text, which is parsed into
            // BannerItem objects.
            JSONObject params = JSON.parseObject(body);
            String values = params.getString("body");
            List<BannerItem> items = JSON.parseArray(values, BannerItem.class);
            ((MainAdapter)adapter).setBanners(items);
        }

        @Override
        protected void onFailure(String error) {
            // On failure a single default BannerItem is set, so the banner area gets one item
            // rather than none.
            List<BannerItem> items = new ArrayList<BannerItem>(){
                {add(new BannerItem());}
            };
            ((MainAdapter)adapter).setBanners(items);
        }
    };

    private ResultHandler pileHandler = new ResultHandler() {
        @Override
        protected void onSuccess(String response) {
            try{
                JSONObject params = JSON.parseObject(response);
                String body = params.getString("body");
                String header = params.getString("head");
                // If "total" is absent, unboxing the null Integer throws, and the catch below
                // reports -1.
                int count = JSON.parseObject(header).getInteger("total");

                List<PileStation> stations = JSON.parseArray(body, PileStation.class);

                // No stations, a parse error and a network failure all send 10001 with -1.
                if(count <= 0)
                    sendMessage(10001, -1);
                else
                    sendDataMessage(10001, count, stations);

            }catch(Exception ex){
                ex.printStackTrace();
                sendMessage(10001, -1);
            }
        }

        @Override
        protected void onFailure(String error) {
            sendMessage(10001, -1);
        }
    };

    @Override
    public int getIconResId() {
        return R.drawable.tab_btn_zc;
    }

    @Override
    public String getName() {
        return "首页";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the subscription made in onCreateView.
        LocationPublisher.getInstance().removeSubscribe(this);
    }

    @Override
    public void onLcStart() {
        // Shows the refresh indicator while a new position is pending.
        recyclerView.showRefreshing();
    }

    @Override
    public void onLcTimeOut() {
        // With no new position, the first page reloads with the coordinates and city held so far.
        // super is called directly because this class's reloadFirstPage would request another
        // position instead of loading.
        super.reloadFirstPage();
    }

    @Override
    public void onLcSuccess(BDLocation bdLocation) {
        longitude = bdLocation.getLongitude();
        latitude = bdLocation.getLatitude();
        city = bdLocation.getCity();
        // The fields are set before the reload, because loadPage reads them when it builds the
        // request.
        super.reloadFirstPage();
    }

    @Override
    public void onChangeCity(BDLocation chosen, BDLocation real) {
        // Coordinates and city come from the first argument.
        this.longitude = chosen.getLongitude();
        this.city = chosen.getCity();
        this.latitude = chosen.getLatitude();
        // The new place's first page replaces the list, as after a new fix (onLcStart).
        recyclerView.showRefreshing();
        super.reloadFirstPage();
    }

    @Override
    protected void reloadFirstPage() {
        // Resets paging so that the reload started by the location callback requests startPage.
        currentPage = startPage;
        // Pull-to-refresh asks for a new fix, and its callback reloads the first page with the
        // new position.
        LocationHelper.getInstance(getActivity()).trigger();
    }
}

/*
 * Lists charging stations page by page for a parent PileStationListFragment, with district and
 * sort pop-up filters above the list. Pages come in two ways: the parent supplies them through
 * onPileListLoaded, or loadPage requests them using the parent's position and city fields.
 * listHandler gives each parsed page to the base list through sendDataMessage, then passes it back
 * to the parent via showStations. The district filter requests its tree on each tap, while the
 * sort filter uses sortItems. The pop-up opened last is kept in filterHelper so that hiding the
 * fragment can close it.
 */
package com.zalmetec.sunny.module.charge.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BasePresenter;
import com.zalmetec.sunny.base.RefreshListFragment;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.RequestPolicy;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.config.AppConfig;
import com.zalmetec.sunny.module.charge.entity.FilterEntity;
import com.zalmetec.sunny.module.charge.entity.PileStation;
import com.zalmetec.sunny.module.main.adapter.PileStationAdapter;
import com.zalmetec.sunny.widget.LinkageFilterHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充电桩列表界面
 */
public class ChargeListFragment extends RefreshListFragment implements View.OnClickListener {

    private TextView districtButton;
    private TextView sortButton;
    private TextView filterButton;
    private View anchorView;
    private List<FilterEntity> sortItems;
    /**
     * Parent whose longitude, latitude and city feed loadPage and whose showStations receives each
     * parsed page; only the one-argument constructor sets it.
     */
    private PileStationListFragment listener;
    /**
     * Pop-up opened most recently by onClick; null until the first tap on a filter button.
     */
    private LinkageFilterHelper filterHelper;

    public ChargeListFragment() {
        layoutId = R.layout.fragment_charge_list;
        // Turns off the base class's loading on start, so pages arrive through loadPage or
        // onPileListLoaded.
        loadOnStart = false;
    }

    /**
     * loadPage and listHandler both dereference the listener, so a fragment that loads pages
     * itself needs this constructor rather than the empty one.
     */
    public ChargeListFragment(PileStationListFragment listener) {
        this();
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        bindViews(view);

        return view;
    }

    @Override
    protected BasePresenter createAdapter() {
        return createStationAdapter();
    }

    protected PileStationAdapter createStationAdapter() {
        return new PileStationAdapter(getActivity());
    }

    private void bindViews(View root) {
        anchorView = root.findViewById(R.id.anchor);
        districtButton = (TextView) root.findViewById(R.id.btn_district);
        sortButton = (TextView) root.findViewById(R.id.btn_sort);
        filterButton = (TextView) root.findViewById(R.id.btn_filter);
        districtButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
    }

    @Override
    public void onClick(final View button) {
        switch (button.getId()) {
            case R.id.btn_district:// 附近
                // Each tap of the district button sends this request, with a 60-minute expiry set
                // on its policy; the reply's body is parsed as a FilterEntity list and shown in
                // three linked columns.
                HttpConnection.getConnection().httpGet("findPCA", new ResultHandler() {
                    @Override
                    protected void onSuccess(String value) {
                        super.onSuccess(value);
                        JSONObject reply = JSON.parseObject(value);
                        String data = reply.getString("body");
                        List<FilterEntity> items = JSON.parseArray(data, FilterEntity.class);
                        LinkageFilterHelper.getInstance(getActivity(), "district")
                                .setColumn(LinkageFilterHelper.FilterColumn.THREE)
                                .setData(items)
                                .setCallBack(new LinkageFilterHelper.OnLinkageSelected() {
                                    // The last entry of the selection is the deepest level picked,
                                    // so choosing a province, city and district labels the button
                                    // with the district; the selection must hold at least one
                                    // entry.
                                    @Override
                                    public void onSelect(List<FilterEntity> selected) {
                                        ((TextView) button).setText(selected.get(selected.size() - 1).getName());
                                        LinkageFilterHelper.getInstance(getActivity(), "district").dismiss();
                                    }
                                })
                                .toggle(anchorView);
                        // Looked up again by the same key and kept so onHiddenChanged can close
                        // it.
                        filterHelper = LinkageFilterHelper.getInstance(getActivity(), "district");
                    }
                }, RequestPolicy.getDefaultPolicy().setExpireMinutes(60));
                break;
            case R.id.btn_sort: // 排序
                // One column filled from sortItems, with no request; the label update and dismiss
                // work as in the district case.
                LinkageFilterHelper.getInstance(getActivity(), "sort")
                        .setColumn(LinkageFilterHelper.FilterColumn.ONE)
                        .setData(sortItems)
                        .setCallBack(new LinkageFilterHelper.OnLinkageSelected() {
                            @Override
                            public void onSelect(List<FilterEntity> selected) {
                                ((TextView) button).setText(selected.get(selected.size() - 1).getName());
                                LinkageFilterHelper.getInstance(getActivity(), "sort").dismiss();
                            }
                        })
                        .toggle(anchorView);
                // The sort pop-up now becomes the one onHiddenChanged closes.
                filterHelper = LinkageFilterHelper.getInstance(getActivity(), "sort");
                break;
        }
    }

    @Override
    protected void loadPage(int page) {
        // Path segments are longitude, latitude, charge type, page size and page. The city query
        // is appended to the page segment, so page 2 becomes "2?city=" plus the city.
        HttpConnection.getConnection().httpGet("pileStation/list", listHandler,
                RequestPolicy.getDefaultPolicy().setRetryTime(2),
                String.valueOf(listener.longitude), String.valueOf(listener.latitude),
                String.valueOf(AppConfig.getChargeType()), String.valueOf(pageSize), String.valueOf(page)
                        .concat(String.format("?city=%s", listener.city)));
    }

    /**
     * Reads the total from head and the stations from body. head is parsed into a plain HashMap,
     * so total must arrive as an integer to pass the int cast; for head {"total":3} the list and
     * parent get 3. Any parse or cast error, or a missing head, goes to the catch, and the list
     * then gets an empty page with total 0 while the parent is not told.
     */
    private ResultHandler listHandler = new ResultHandler() {
        @Override
        protected void onSuccess(String response) {
            try {
                JSONObject reply = JSON.parseObject(response);
                String body = reply.getString("body");
                String head = reply.getString("head");

                Map<String, Object> headParams = JSON.parseObject(head, HashMap.class);

                List<PileStation> elements = JSON.parseArray(body, PileStation.class);

                int totalPage = (int) headParams.get("total");

                sendDataMessage(10001, totalPage, elements);

                // Runs after the list has its page, so the parent sees the same elements and
                // total.
                listener.showStations(elements, totalPage );
            } catch (Exception e) {
                sendDataMessage(10001, 0, new ArrayList<PileStation>());
                e.printStackTrace();
            }
        }

        @Override
        protected void onFailure(String errorMsg) {
            // A failed request empties the page the same way a bad reply does; the parent again
            // hears nothing.
            sendDataMessage(10001, 0, new ArrayList<PileStation>());
        }
    };

    /**
     * 地图上的充电站列表
     */
    public void onPileListLoaded(List<PileStation> elements, int totalPage) {
        // The parent's first page replaces what the list holds.
        recyclerView.showRefreshing();
        sendDataMessage(10001, totalPage, elements);
    }

    /**
     * Uses code 10000, where the data paths send 10001.
     */
    public void showEmpty() {
        sendDataMessage(10000, 0, new ArrayList<PileStation>());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Closes the last pop-up before the base class handles the change, so it does not stay
        // open over the screen while the fragment is hidden or shown.
        if (null != filterHelper) filterHelper.dismiss();
        super.onHiddenChanged(hidden);
    }


}

/*
 * Lets the user pick one district from a fixed list shown as a three-column grid. Location events
 * mark the current district by storing its index in selectedIndex and rebinding the grid. Tapping
 * a district geocodes its name within city and closes the screen. A successful geocode builds a
 * BDLocation from the result and publishes it through LocationPublisher with EVENT_CHANGE_CITY.
 */
package com.zalmetec.sunny.module.main.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;
import com.zalmetec.sunny.base.SpaceItemDecoration;
import com.zalmetec.sunny.common.global.LocationHelper;
import com.zalmetec.sunny.common.global.LocationPublisher;
import com.zalmetec.sunny.util.ToastDateUtils;

import java.util.ArrayList;

public class RegionSelectActivity extends BaseActivity implements LocationHelper.LocationReceiver {
    private RecyclerView recyclerView;
    private ArrayList<String> regions;
    private RegionAdapter adapter;
    /**
     * Used both as the geocode search city and as the city of the published address.
     */
    private String city = "苏州市";
    private GeoCoder geoCoder = null;
    private int selectedIndex = -1; //默认无选中项

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region);

        initRegions();
        adapter = new RegionAdapter(regions);
        recyclerView = (RecyclerView) findViewById(R.id.id_recyclerView);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new SpaceItemDecoration(5));
        recyclerView.setAdapter(adapter);

        // Subscribes here so the current district can be highlighted once a fix arrives;
        // onDestroy unsubscribes.
        LocationPublisher.getInstance().addSubscibe(this);
        initGeoCoder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationPublisher.getInstance().removeSubscribe(this);
    }

    protected void initRegions() {
        // The order here sets each name's grid position and the index that indexOfRegion returns.
        regions = new ArrayList<>();
        regions.add("姑苏区");
        regions.add("相城区");
        regions.add("吴中区");
        regions.add("虎丘区");
        regions.add("吴江区");
        regions.add("张家港市");
        regions.add("常熟市");
        regions.add("太仓市");
        regions.add("昆山市");
    }

    private void initGeoCoder() {
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // A null result or any error code ends in a toast, and nothing is published.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    String address = result.getAddress();
                    LatLng location = result.getLocation();
                    BDLocation newLocation = new BDLocation();
                    // The district is set to the address string the geocoder returned, not the
                    // tapped name, and the city comes from the city field.
                    Address addr = new Address.Builder().city(city).district(address).build();
                    newLocation.setAddr(addr);
                    newLocation.setAddrStr(address);
                    newLocation.setLatitude(location.latitude);
                    newLocation.setLongitude(location.longitude);
                    // Published as a city change. This activity is itself subscribed until
                    // onDestroy, so its onChangeCity highlight also follows it.
                    LocationPublisher.getInstance().update(newLocation, LocationPublisher.EVENT_CHANGE_CITY);
                } else
                    ToastDateUtils.showToast("切换辖区失败");
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

            }
        });
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected String getPageTitle() {
        return "地区选择";
    }

    public class RegionAdapter extends RecyclerView.Adapter {
        /**
         * Holds the same list as the activity, so both index it the same way.
         */
        private ArrayList<String> regions = null;

        public RegionAdapter(ArrayList<String> regions) {
            this.regions = regions;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public RegionViewHolder createHolder(ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_region, null);
            return new RegionViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((RegionViewHolder) holder, position);
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        public void bindHolder(RegionViewHolder holder, int position) {
            // Stored for the holder's click listener, which looks up the region by this value.
            holder.position = position;
            // Highlights the index found by indexOfRegion; any other row gets its plain look back,
            // as its holder may have shown the highlight before.
            if(selectedIndex == position && selectedIndex != -1){
                holder.textView.setBackgroundColor(Color.rgb(155, 155, 155));
                holder.textView.setTextColor(Color.WHITE);
            } else {
                holder.textView.setBackgroundColor(Color.TRANSPARENT);
                holder.textView.setTextColor(holder.plainColors);
            }
            String region = regions.get(position);
            holder.textView.setText(region);
        }

        @Override
        public int getItemCount() {
            return regions.size();
        }
    }

    private class RegionViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        private int position;
        private ColorStateList plainColors;

        public RegionViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.id_num);
            // Captures the layout's own text colors before any highlight is applied, so bindHolder
            // can restore them.
            plainColors = textView.getTextColors();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped name is found by the position stored in bindHolder. The screen
                    // closes right away, and the geocode result arrives in the listener set in
                    // initGeoCoder.
                    geoCoder.geocode(new GeoCodeOption().city(city).address(regions.get(position)));
                    RegionSelectActivity.this.finish();
                }
            });
        }
    }

    @Override
    public void onLcStart() {

    }

    @Override
    public void onLcTimeOut() {

    }

    @Override
    public void onLcSuccess(BDLocation bdLocation) {
        // Marks the district of the new position. The index is -1 when that district is not in the
        // list, so no row is highlighted.
        selectedIndex = indexOfRegion(bdLocation.getDistrict());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onChangeCity(BDLocation chosen, BDLocation real) {
        selectedIndex = indexOfRegion(chosen.getDistrict());
        adapter.notifyDataSetChanged();
    }

    protected int indexOfRegion(String region){
        // Matches exact strings in list order, so the third name returns 2. A null or unknown name
        // returns -1.
        int index = 0;
        for(String r : regions)
            if(r.equals(region))
                return index;
            else
                index ++;
        return -1;
    }
}

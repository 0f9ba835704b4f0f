package com.zalmetec.sunny.module.charge.ui;

import android.os.Bundle;
import android.os.Handler;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;

public class NearPileStationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // The station list is the ChargeListFragment of a PileStationListFragment, which locates
        // and loads the stations; its list view is shown once the fragment has built it.
        final PileStationListFragment stations = new PileStationListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.empty_container, stations).commit();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                stations.switchView(1);
            }
        });
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected String getPageTitle() {
        return "附近充电站";
    }
}

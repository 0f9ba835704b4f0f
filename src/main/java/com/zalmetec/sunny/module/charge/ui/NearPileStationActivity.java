package com.zalmetec.sunny.module.charge.ui;

import android.os.Bundle;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;

public class NearPileStationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // The station list is a ChargeListFragment hosted in empty_container. This activity only
        // supplies the title.
        getSupportFragmentManager().beginTransaction().replace(R.id.empty_container, new ChargeListFragment()).commit();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected String getPageTitle() {
        return "附近充电站";
    }
}

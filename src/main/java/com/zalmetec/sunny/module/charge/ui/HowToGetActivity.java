/*
 * Static help page opened from the charge-type screen. Its one action is the confirm button, which
 * finishes the activity and returns to the screen that opened it.
 */
package com.zalmetec.sunny.module.charge.ui;

import android.os.Bundle;
import android.view.View;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;

public class HowToGetActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_howtoget);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.btn_howtoget_config).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HowToGetActivity.this.finish();
            }
        });
    }

    @Override
    protected String getPageTitle() {
        return "如何获取";
    }
}

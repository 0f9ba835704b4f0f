package com.zalmetec.sunny.common.zbar;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.zalmetec.sunny.common.global.PermissionHelper;
import com.zalmetec.sunny.module.charge.ui.ChargeTypeActivity;
import com.zalmetec.sunny.util.ToastDateUtils;

/**
 * Handles a code scanned from the main screen: a pile's 16-character gid opens
 * ChargeTypeActivity for that pile, through the login check of PermissionHelper.
 */
public class ZBarHandler {

    private static final int GID_LENGTH = 16;

    private static ZBarHandler instance;

    private ZBarHandler() {
    }

    public static synchronized ZBarHandler getInstance() {
        if (instance == null) {
            instance = new ZBarHandler();
        }
        return instance;
    }

    public void handle(String result, Activity activity, ViewPager viewPager) {
        if (result != null && result.length() == GID_LENGTH) {
            Intent intent = new Intent(activity, ChargeTypeActivity.class);
            intent.putExtra("gid", result);
            PermissionHelper.getHelper().startActivity(activity, intent);
        } else {
            ToastDateUtils.showToast("无效的二维码");
        }
    }
}

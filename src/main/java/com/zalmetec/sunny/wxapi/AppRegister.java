/*
 * Registers the app with WeChat under AppConfig.APP_ID each time this receiver gets a broadcast,
 * whatever the intent holds.
 */
package com.zalmetec.sunny.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalmetec.sunny.config.AppConfig;

/**
 * @tips 微信绑定
 */
public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		WXAPIFactory.createWXAPI(context, null).registerApp(AppConfig.APP_ID);
	}
}

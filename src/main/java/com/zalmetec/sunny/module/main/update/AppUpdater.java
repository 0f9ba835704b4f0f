/*
 * Checks a server for a newer app version, offers to download it and installs the downloaded
 * package. checkUpdate stores the context and download callback and posts the local version code;
 * versionHandler then parses the reply, keeps the download path and shows a dialog whose confirm
 * button downloads into the cache directory with that callback. deleteApk, apkExists and
 * installApk all work on the same cache path. checkUpdate has to run before any reply arrives,
 * because the handler uses the context and callback it stores.
 */
package com.zalmetec.sunny.module.main.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmetec.sunny.common.global.DialogHelper;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.config.AppConfig;
import com.zalmetec.sunny.module.mine.ui.AboutActivity;
import com.zalmetec.sunny.util.FileUtils;

import java.io.File;

public class AppUpdater extends Activity {
	private String downloadUrl;

	private ResultHandler versionHandler = new ResultHandler() {

		@Override
		protected void onSuccess(String msg) {
			// The reply's "body" field is itself a JSON string, so it is parsed a second time.
			JSONObject parser = JSON.parseObject(msg);
			final JSONObject versionEntity = JSON.parseObject(parser.getString("body"));
			Log.e("",versionEntity.toString());
			downloadUrl=versionEntity.getString("loadAddress");
			// 服务器返回了版本信息, 则弹出升级对话框
			if (versionEntity.size()!=0) {

				DialogHelper.showDialog(context, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogHelper.dismiss();
						// The full download URL is AppConfig.BASE_URL followed by the relative
						// loadAddress from the reply.
						HttpConnection.getConnection().download(
								FileUtils.getNetroidCacheDir(), "",
								AppConfig.BASE_URL + downloadUrl,
								downloadCallback);
					}
				}, null, true, new String[]{"有新版本是否更新？"});
			}
		}

	};

	private Context context;
	private ResultHandler downloadCallback;

	/**
	 * 检查网络更新 Handler
	 */
	public void checkUpdate(Context context, ResultHandler callback) {
		// Kept in a field because the asynchronous reply shows its dialog with this context.
		this.context = context;

		// 本地软件版本
		int softwareVersion = new AboutActivity().getVersionCode(context);
		// 下载回调
		downloadCallback = callback;
		// 检查更新的请求参数
		JSONObject params = new JSONObject();
		params.put("versionNo", softwareVersion);

		HttpConnection.getConnection().httpPostViaJson("version/updateVersion",
				params, versionHandler);
	}

	/**
	 * 删除Apk缓存
	 */
	public void deleteApk() {
		File file = null;
		file = new File(FileUtils.getNetroidCacheDir() + "" );
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 缓存apk是否已经存在
	 * 
	 * @return 存在 返回 true
	 */
	public boolean apkExists() {
		return FileUtils.isNonEmptyFile(FileUtils.getNetroidCacheDir() + "");
	}

	/**
	 * 跳转系统安装
	 */
	public void installApk() {
		new Thread() {
			@Override
			public void run() {
				// The installer intent points at the same cache path that apkExists checks.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// FLAG_ACTIVITY_NEW_TASK 不用管app是否启动
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.parse("file://" + FileUtils.getNetroidCacheDir() + ""),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		}.start();
	}
}

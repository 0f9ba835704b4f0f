/*
 * Shows the installed version name and, as soon as the views are set up, posts the installed
 * version code to the server. When the server reports a newer build, it marks the check-update
 * item. Tapping that item, after a confirm dialog, downloads the package into the cache directory
 * through downloadHandler, which shows progress. The system installer gets the file only if its
 * package name and signer set match this app's. The other items open the agreement screen, a share
 * sheet or a dial dialog. versionCheckHandler writes downloadUrl and hasNewVersion, and onClick
 * reads them.
 */
package com.zalmetec.sunny.module.mine.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;
import com.zalmetec.sunny.common.global.DialogHelper;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.config.AppConfig;
import com.zalmetec.sunny.util.FileUtils;
import com.zalmetec.sunny.util.ToastDateUtils;
import com.zalmetec.sunny.widget.ClickableListItem;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	ClickableListItem agreementItem;
	ClickableListItem shareItem;
	ClickableListItem serviceItem;
	ClickableListItem checkUpdateItem;
	TextView versionText;

	/**
	 * Path relative to AppConfig.BASE_URL, taken from the update reply; it stays null until
	 * versionCheckHandler succeeds.
	 */
	private String downloadUrl;
	/**
	 * Set to true only in versionCheckHandler.onSuccess, right after downloadUrl, so the download
	 * branch in onClick never runs before a URL has been stored; nothing here sets it back.
	 */
	private boolean hasNewVersion = false;
	private ResultHandler downloadHandler = new ResultHandler() {
		// Filled in onStart, so progress callbacks that arrive before the dialog exists are
		// skipped.
		View dialogView;

		@Override
		protected void onProcess(long current, long total) {
			// The bar uses integer math and the label rounds up: with 1 of 3000 bytes the bar gets
			// 1*100/3000 = 0 while the label shows "1 %"; with 512 of 2048 both show 25.
			if (dialogView != null) {
				((ProgressBar) dialogView.findViewById(R.id.progress_bar))
						.setProgress((int) (current * 100L / total));

				((TextView) dialogView.findViewById(R.id.tv_progress))
						.setText(String.format("%.0f %%",
								Math.ceil((float) current / total * 100)));
			}
		}

		@Override
		protected void onSuccess(String response) {
			// installApk does the signature check and starts the installer on its own thread, so
			// this returns at once and clears the "new version" subtitle.
			installApk();
			checkUpdateItem.setSubTitle("");
		}

		@Override
		protected void onStart() {
			dialogView = DialogHelper.showLoadingDialog(AboutActivity.this,
					"正在下载", 0);
		}

		@Override
		protected void onFailure(String message) {
			ToastDateUtils.showToast(message);
		}

		@Override
		protected void onFinish() {
			DialogHelper.dismiss();
			// Ends this screen whenever the download handler finishes, after the dialog is closed.
			finish();
		}
	};
	private ResultHandler versionCheckHandler = new ResultHandler() {

		@Override
		protected void onSuccess(String response) {
			// The reply's "body" is read as text and parsed again, which works whether the server
			// nests an object or sends a JSON string.
			JSONObject params = JSON.parseObject(JSON.parseObject(response).getString("body"));
			downloadUrl = params.getString("loadAddress");
			checkUpdateItem.setSubTitle("发现新版本");
			hasNewVersion = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
	}

	@Override
	protected void initViews() {
		agreementItem = (ClickableListItem) findViewById(R.id.cli_yhxy);
		shareItem = (ClickableListItem) findViewById(R.id.cli_share);
		serviceItem = (ClickableListItem) findViewById(R.id.cli_kefu);
		checkUpdateItem = (ClickableListItem) findViewById(R.id.cli_check);
		versionText = (TextView) findViewById(R.id.tv_version);
		versionText.setText(String.format("版本号:%s", getVersionName()));
		agreementItem.setOnClickListener(this);
		shareItem.setOnClickListener(this);
		serviceItem.setOnClickListener(this);
		checkUpdateItem.setOnClickListener(this);

		JSONObject params = new JSONObject();
		// The integer versionCode is sent, or 0 if getVersionCode's lookup failed.
		params.put("versionNo", getVersionCode(this));
		HttpConnection.getConnection().httpPostViaJson("version/updateVersion",
				params, versionCheckHandler);
	}

	@Override
	protected String getPageTitle() {
		return "关于";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cli_yhxy:
			startActivity(new Intent(this, ProtocolActivity.class));
			break;
		case R.id.cli_share:
			showShareDialog();
			break;
		case R.id.cli_check:
			if (hasNewVersion) {
				DialogHelper.showDialog(this, new View.OnClickListener() {
					public void onClick(View v) {
						DialogHelper.dismiss();
						// The file name must match the path installApk reads back.
						HttpConnection.getConnection().download(
								FileUtils.getNetroidCacheDir(), "Edsz.apk",
								AppConfig.BASE_URL + downloadUrl, downloadHandler);
					}
				}, null, true, "是否进行版本更新?");
			} else {
				ToastDateUtils.showToast("当前已是最新版本");
			}

			break;
		case R.id.cli_kefu:
			DialogHelper.showDialog(this, new View.OnClickListener() {
				public void onClick(View v) {
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:0512-00000000"));
					startActivity(callIntent);
					DialogHelper.dismiss();
				}
			}, null, true, "需要拨打客服吗？", "0512-00000000");
			break;
		default:
			break;
		}
	}

	/**
	 * Returns "" when the package lookup throws, so the label shows only its prefix.
	 */
	public String getVersionName() {
		String name = "";
		try {
			// ---get the package info---
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			name = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * Returns 0 when the package lookup throws.
	 */
	public int getVersionCode(Context context) {
		int number = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			number = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return number;
	}

	private void showShareDialog() {
		String Msg = "便捷的电动车充电平台";
		String url = "http://charge-app.example/cpm/api/weChat/weChatMember/appDownLoad";
		// ShareSDK is initialised before OnekeyShare is built; the same download URL serves as
		// title link, text link, share URL and site URL.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		oks.setTitle(getString(R.string.share));
		oks.setTitleUrl(url);
		oks.setText(Msg + "\n" + "下载链接" + "\n" + url);
		oks.setImageUrl("http://charge-app.example/cpm/upload/ic_launcher.png");
		oks.setUrl(url);
		oks.setComment(Msg);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(url);
		// 启动分享GUI
		oks.show(this);
	}

	public void installApk() {

		// Runs off the main thread; FLAG_ACTIVITY_NEW_TASK lets the installer start from here
		// without an activity task of its own.
		new Thread() {
			@Override
			public void run() {

				String apkPath = FileUtils.getNetroidCacheDir() + "/Edsz.apk";
				// A failed check returns without any message, so the user just sees nothing
				// install.
				if (!isSignedLikeThisApp(apkPath)) {
					return;
				}

				Intent intent = new Intent(Intent.ACTION_VIEW);

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.setDataAndType(
						Uri.parse("file://" + apkPath),
						"application/vnd.android.package-archive");

				startActivity(intent);

			}

		}.start();
	}

	/**
	 * Returns false on a null archive, null signature arrays, a different package name or any
	 * exception. Signatures are compared as sets, so order and duplicates are ignored: archive
	 * [A,B] matches installed [B,A], but [A] does not match [A,B].
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| installed.signatures == null
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}

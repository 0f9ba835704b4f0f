/*
 * Handles broadcasts from the JPush SDK. Only custom messages are processed: their content type is
 * parsed as an integer, mapped to a PushType, wrapped in a PushMessage and passed to
 * PushDispatcher. Received notifications and any other action are only logged. If parsing, type
 * lookup or dispatch throws, the message is shown as a system notification instead.
 */
package com.zalmetec.sunny.module.push.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.module.push.dispatcher.PushDispatcher;
import com.zalmetec.sunny.module.push.model.PushMessage;
import com.zalmetec.sunny.module.push.model.PushType;

public class PushMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d("pushreceiver","接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			handleCustomMessage(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d("pushreceiver","接收到推送下来的通知");
		} else {
			Log.d("pushreceiver","Unhandled intent - " + intent.getAction());
		}

	}

	private void handleCustomMessage(Context context, Bundle bundle) {
		String contentType = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
		try {
			// Integer.valueOf throws NumberFormatException for a null or non-numeric content type,
			// which sends the message to showNotification.
			int typeCode = Integer.valueOf(contentType);
			PushType type = PushType.fromCode(typeCode);
			PushMessage message = buildPushMessage(bundle, context, type);
			// An exception thrown by any listener during dispatch also ends in the catch below.
			PushDispatcher.getInstance().dispatch(message);
		} catch (Exception e) {
			showNotification(bundle, context);
		}
	}

	private void showNotification(Bundle bundle, Context context) {
		String msgText = bundle.getString(JPushInterface.EXTRA_EXTRA);
		String msgTitle = bundle.getString(JPushInterface.EXTRA_TITLE);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification.tickerText = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.audioStreamType = Notification.STREAM_DEFAULT;
		// The id is always 0, so each fallback notification replaces the previous one instead of
		// stacking.
		manager.notify(0, notification);

	}

	private PushMessage buildPushMessage(Bundle bundle, Context context,
			PushType type) {
		PushMessage m = new PushMessage();
		m.setContent(bundle.getString(JPushInterface.EXTRA_MESSAGE));// 信息内容
		m.setExtra(bundle.getString(JPushInterface.EXTRA_EXTRA));// 额外信息
		m.setTitle(bundle.getString(JPushInterface.EXTRA_TITLE));
		// Stores the code of the looked-up type, which the dispatcher turns back into a PushType
		// with fromCode.
		m.setType(type.getCode());
		m.setCreateTime(System.currentTimeMillis());
		m.setExpireTime(System.currentTimeMillis() + 172800000L);// 信息过期时间 2天
		m.setRead(false);
		return m;
	}

}

/*
 * Polls the charge/status endpoint for one gid and shows the pile's state in a single ongoing
 * notification and in callbacks to a bound client. Binding schedules the first poll 5 s later. The
 * handler's 0x11 case polls every 5 s until the pile reports started or full, or until it gives
 * up. On start it switches to the 0x12 case, which polls every 10 s and hands each parsed status
 * to the status listener. gid and orderNumber come from the start intent and notificationManager
 * from onCreate; the handler, chargeStatus and the notification slot are shared by all paths until
 * onDestroy cancels the notification and both pending polls.
 */
package com.zalmetec.sunny.module.charge.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.module.charge.entity.ChargeStatus;
import com.zalmetec.sunny.module.charge.ui.ChargeMonitorActivity;

import java.util.Random;

/**
 * 电桩状态服务
 */
@Deprecated
public class ChargeStatusService extends Service {

    private final int idleFlag = 0x00;
    private final int pollDelay = 5000;// 快速轮询时间
    private final int chargePollDelay = 10000;// 慢速轮询时间
    private int pileStatusWhat = 0x11;// 标记充电桩状态flag
    /**
     * Counts unknown-status replies in the fast phase and is never reset, so it spans the whole
     * life of the service instance.
     */
    private int retryCount = 0;
    private Handler handler;
    private NotificationManager notificationManager;
    private String gid;
    private String orderNumber;
    /**
     * One id for all three notification builders, so each post replaces the previous one and
     * onDestroy clears them with a single cancel.
     */
    private int notificationId = 123;
    private int unusedCode = 0x7e;
    /**
     * Holds the last status from a slow poll; updateProgress reads its vt and et, so before the
     * first slow poll it shows a freshly constructed ChargeStatus.
     */
    private ChargeStatus chargeStatus = new ChargeStatus();

    public ChargeStatusService() {
        // Built without a Looper argument, so messages run on the Looper of the thread that
        // constructs the service, which for a service is the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Built afresh for each message, so every poll sends the gid current at that
                // moment, which is still null before onStartCommand has run.
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("gid", gid);

                switch (msg.what) {
                    case 0x11:
                        Log.e("flo", "轮询：=========>PILESTATUSFLAG");
                        HttpConnection.getConnection().httpPostViaJson("charge/status", jsonParams, new ResultHandler() {
                            @Override
                            protected void onSuccess(String resp) {
                                try {
                                    // This local shadows the chargeStatus field, which the fast
                                    // phase leaves untouched, so updateProgress below still reads
                                    // the field's voltage and current.
                                    ChargeStatus chargeStatus = JSON.parseObject(resp, ChargeStatus.class);

                                    if (chargeStatus.status == 0xa5) {// 充电桩启动成功
                                        updateProgress(50);
                                        if (startCallback != null) startCallback.onResult(true, "");
                                        // Clears any queued fast poll before switching, so only
                                        // the 0x12 chain goes on.
                                        handler.removeMessages(0x11);
                                        pileStatusWhat = 0x12;// 切换到慢速获取，使用当前handler
                                        handler.sendEmptyMessageDelayed(0x12, chargePollDelay);// 10s后获取一次

                                    } else if (chargeStatus.status == 0xaa) {// 充电桩电量充满
                                        if (startCallback != null) startCallback.onResult(false, "电量已满");
                                        handler.removeMessages(0x11);

                                    } else {// 不明确的状态继续轮询，超过次数后关闭定时器
                                        retryCount++;
                                        // Counting starts at 1, so unknown replies 1 to 6 each
                                        // schedule another poll 5 s later and the seventh ends the
                                        // fast phase; with the first poll 5 s after bind, that is
                                        // about 35 s of polling plus request time.
                                        if (retryCount <= 6) {
                                            // Re-posts the indeterminate starting layout on every
                                            // retry, replacing whatever the notification showed.
                                            showStartingNotification();
                                            handler.sendEmptyMessageDelayed(0x11, pollDelay);
                                        } else {
                                            Log.e("flo", "重试超过5次，启动失败");
                                            handler.removeMessages(0x11);
                                            if (startCallback != null) startCallback.onResult(false, "充电桩启动失败，请重试");
                                        }
                                    }
                                } catch (Exception e) {// 捕获到异常，回调前端并关闭定时器
                                    Log.e("flo", "捕获到异常，启动失败");
                                    handler.removeMessages(0x11);
                                    if (startCallback != null) startCallback.onResult(false, "");
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            protected void onFailure(String resp) {
                                // 接口调用失败，回调前端并关闭定时器
                                Log.e("flo", "接口调用失败，启动失败");
                                handler.removeMessages(0x11);
                                if (startCallback != null) startCallback.onResult(false, "");
                            }
                        });
                        break;
                    case 0x12:
                        Log.e("flo", "轮询：=========>CHARGESTATUSFLAG");
                        HttpConnection.getConnection().httpPostViaJson("charge/status", jsonParams, new ResultHandler() {
                            @Override
                            protected void onSuccess(String resp) {
                                try {
                                    chargeStatus = JSON.parseObject(resp, ChargeStatus.class);
                                    // Called inside the try, so an exception from parsing or from
                                    // the listener is only printed, and the 10 s chain goes on
                                    // because it is rescheduled below.
                                    statusListener.onStatus(chargeStatus);
                                    // Progress is fixed at 50 in both phases; only the voltage and
                                    // current text change between posts.
                                    updateProgress(50);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Scheduled as soon as the request is sent, not when it answers, so the 10
                        // s cadence holds whatever the reply, and only onDestroy's removeMessages
                        // stops it.
                        handler.sendEmptyMessageDelayed(0x12, chargePollDelay);
                        break;
                }
            }
        };

    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("flo", "bind----PILESTATUSFLAG");
        // pileStatusWhat is 0x11 until the pile reports started, so a bind before that starts the
        // fast phase and a bind after it resumes the slow phase. Because onUnbind returns true,
        // later binds go to onRebind, which schedules nothing.
        handler.sendEmptyMessageDelayed(pileStatusWhat, pollDelay);
        return new ChargeBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Extras are read on every start command, so the service keeps the gid and orderNumber of
        // the latest start.
        gid = intent.getStringExtra("gid");
        orderNumber = intent.getStringExtra("orderNumber");
        Log.e("flo", "status service started");
        super.onStartCommand(intent, flags, startId);
        // With START_NOT_STICKY the system does not recreate the service by itself after the
        // process is killed, so polling ends with it.
        return START_NOT_STICKY;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.e("flo", "rebind");
    }

    @Override
    public void onCreate() {
        // onCreate runs before onStartCommand, so this notification's click intent carries null
        // gid and orderNumber, while later notifications carry them. It also sets
        // notificationManager, which the other two builders and onDestroy rely on.
        showChargingNotification();
        Log.e("flo", "service created");
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("flo", "unbind");
        super.onUnbind(intent);
        // Returning true makes the next bind call onRebind instead of onBind.
        return true;
    }

    @Override
    public void onDestroy() {
        Log.e("flo", "service ---destory");
        // Both message kinds are removed so no poll is scheduled or fires after destruction.
        notificationManager.cancel(notificationId);// 清除通知
        handler.removeMessages(0x12);
        handler.removeMessages(0x11);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        Log.e("flo", "onLowMemory");
        super.onLowMemory();
    }

    private void showChargingNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        //点击跳转到充电界面
        Intent intent = new Intent(this, ChargeMonitorActivity.class);
        intent.putExtra("gid", gid);
        intent.putExtra("orderNumber", orderNumber);
        // A random request code makes a separate PendingIntent each time instead of updating one
        // shared with earlier notifications.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.ic_launcher)
                .setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(true);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_on_charge);

        Notification notification = mBuilder.build();
        // The bare layout replaces the builder's standard content; the other two builders fill in
        // this same layout with text, visibility and progress.
        notification.contentView = remoteViews;
        notificationManager.notify(notificationId, notification);
    }

    private void updateProgress(int progress) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ChargeStatusService.this);

        Intent intent = new Intent(ChargeStatusService.this, ChargeMonitorActivity.class);
        intent.putExtra("gid", gid);
        intent.putExtra("orderNumber", orderNumber);
        PendingIntent pendingIntent = PendingIntent.getActivity(ChargeStatusService.this, new Random().nextInt(), intent,
                PendingIntent.FLAG_IMMUTABLE);

        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setContentIntent(pendingIntent).setAutoCancel(false).setSmallIcon(R.drawable.ic_launcher).setPriority(Notification.PRIORITY_HIGH).setOngoing(true);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_on_charge);
        remoteViews.setViewVisibility(R.id.tv_charge_voltage, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.tv_charge_current, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.tv_progress, View.VISIBLE);
        remoteViews.setTextViewText(R.id.tv_status_title, "正在充电");
        // The maximum is 100, so the 50 passed in fills half the bar.
        remoteViews.setProgressBar(R.id.progress_bar, 100, progress, false);
        remoteViews.setTextViewText(R.id.tv_charge_voltage,
                String.format("当前电压：%s V", chargeStatus.vt / 10.0f));
        remoteViews.setTextViewText(R.id.tv_charge_current,
                String.format("当前电流：%s A", chargeStatus.et / 10.0f));
        remoteViews.setTextViewText(R.id.tv_progress,
                String.format("%s %%", progress));

        Notification notification = mBuilder.build();
        notification.contentView = remoteViews;
        notificationManager.notify(notificationId, notification);
    }

    private void showStartingNotification() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ChargeStatusService.this);

        Intent intent = new Intent(ChargeStatusService.this, ChargeMonitorActivity.class);
        intent.putExtra("gid", gid);
        intent.putExtra("orderNumber", orderNumber);
        PendingIntent pendingIntent = PendingIntent.getActivity(ChargeStatusService.this, new Random().nextInt(), intent,
                PendingIntent.FLAG_IMMUTABLE);

        mBuilder.setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).setAutoCancel(false).setSmallIcon(R.drawable.ic_launcher).setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(true);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_on_charge);
        // An indeterminate bar with voltage, current and percentage hidden, shown while the pile
        // has not yet confirmed that it started.
        remoteViews.setProgressBar(R.id.progress_bar, 100, 0, true);
        remoteViews.setTextViewText(R.id.tv_status_title, "充电桩启动中");

        remoteViews.setViewVisibility(R.id.tv_charge_voltage, View.GONE);
        remoteViews.setViewVisibility(R.id.tv_charge_current, View.GONE);
        remoteViews.setViewVisibility(R.id.tv_progress, View.GONE);

        Notification notification = mBuilder.build();
        notification.contentView = remoteViews;
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Returned by onBind so a client in the same process can call the service directly, for
     * example setStatusListener.
     */
    public class ChargeBinder extends Binder {

        public ChargeStatusService getService() {
            return ChargeStatusService.this;
        }
    }

    public interface StartCallback {

        /**
         * success is true only on start confirmation, with an empty message; failures carry a
         * reason text or an empty string.
         */
        void onResult(boolean success, String msg);

    }
    /**
     * No client sets it (the monitor only listens for status), so each result goes out only when
     * one is set.
     */
    private StartCallback startCallback;

    public interface StatusListener {
        void onStatus(ChargeStatus chargeStatus);
    }

    /**
     * Used only by the slow phase; a bound client sets it through setStatusListener.
     */
    private StatusListener statusListener;

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

}

/*
 * Monitors one charging order from a foreground service by polling the "charge/status" endpoint in
 * two phases. onStartCommand stores gid and orderNumber and posts a Handler message that polls
 * every three seconds; StartCallback sorts each reply into start failure, charging, or another
 * try. Once charging is seen, onCharging switches to a second message code that polls every seven
 * seconds. StatusCallback hands each reply to StatusNotifier, which updates the ongoing
 * notification and ChargeListener, or on end, error or full battery posts an alert, requests
 * shutdown and stops the service. SharedPreferences keep the start time of each order across
 * restarts.
 */
package com.zalmetec.sunny.module.charge.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.json.core.JsonParams;
import com.json.core.JsonParser;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.module.charge.entity.ChargeStatus;
import com.zalmetec.sunny.module.charge.ui.ChargeMonitorActivityRefactor;

import java.util.Random;

/**
 * 充电状态监控服务
 */

public class ChargeStatusServiceRefactor extends Service {

    /**
     * Reports the outcome of the start phase: true with an empty message once status 165 is seen,
     * or false with the text to show the user.
     */
    public interface StartListener {
        void onStartResult(boolean result, String msg);
    }

    /**
     * Receives status-phase events; onSessionEnd is delivered only while a client is bound.
     */
    public interface ChargeListener {
        void onStatusUpdate(ChargeStatus status); // 充电状态改变

        void onSessionEnd();// 充电结束
    }

    /**
     * Milliseconds before the first start-phase poll and between later start-phase polls.
     */
    private final int startDelay = 3000;
    /**
     * Milliseconds between status-phase polls once charging has been confirmed.
     */
    private final int statusPollDelay = 7000;
    /**
     * Message code for start-phase polling; pileStatusWhat + 1 is the status-phase code, so the
     * two phases can be removed separately.
     */
    private final int pileStatusWhat = 0x79;

    /**
     * The foreground, starting and charging notifications all use this id, so each one replaces
     * the previous one on screen.
     */
    private int notificationId = 0x7b;
    /**
     * A separate id keeps the end-of-session alert visible after the ongoing notification is
     * cancelled.
     */
    private int alertNotificationId = notificationId + 1;
    /**
     * Set by onBind and onRebind and cleared by onUnbind; it decides whether onSessionEnd is
     * called.
     */
    private boolean bound = false;
    /**
     * Wall-clock milliseconds when this order started charging, kept across service restarts by
     * restoreStartTime.
     */
    private long startTime = 0;

    private String gid;
    private String orderNumber;
    private NotificationManager notificationManager;
    private StartListener startListener;
    private ChargeListener listener;
    private StatusNotifier notifier;
    /**
     * Built once per start and sent unchanged by both polling phases.
     */
    private JsonParams requestParams;
    private ResultHandler startCallback, statusCallback;

    /**
     * Hands bound clients the running service instance, so they can register listeners and read
     * startTime.
     */
    public class LocalBinder extends Binder {

        public ChargeStatusServiceRefactor getService() {
            return ChargeStatusServiceRefactor.this;
        }

        public long getStartTime() {
            return startTime;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("flo", "onBind");
        bound = true;
        return new LocalBinder();
    }

    /**
     * Returning true makes the system call onRebind on later binds, which sets bound again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("flo", "onUnbind");
        super.onUnbind(intent);
        bound = false;
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        bound = true;
        Log.e("flo", "onRebind");
        super.onRebind(intent);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Both values come from the intent; a redelivered intent brings them back after the
        // process restarts.
        gid = intent.getStringExtra("gid");
        orderNumber = intent.getStringExtra("orderNumber");

        // Must run after orderNumber is assigned, because it compares that number with the stored
        // one.
        restoreStartTime();

        requestParams = new JsonParams();
        requestParams.put("gid", gid);
        requestParams.put("orderNumber", orderNumber);

        startCallback = new StartCallback();
        statusCallback = new StatusCallback();
        notifier = new StatusNotifier();
        // Each start gets its own seven tries, also in a service still running after a failed one.
        retryCount = 0;

        handler.sendEmptyMessageDelayed(pileStatusWhat, startDelay);

        Log.e("flo", String.format("status service started,flags:%s,startId:%s", flags, startId));

        // START_REDELIVER_INTENT restarts the service with this same intent if the process is
        // killed, so polling resumes for the same order.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {

        // Must be assigned before buildForegroundNotification, which posts through it.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // onCreate runs before onStartCommand, so gid and orderNumber are still unset here, and
        // the tap intent of this first notification carries no values until a later notification
        // replaces it.
        startForeground(notificationId, buildForegroundNotification());

        super.onCreate();
    }

    /**
     * Keeps one start time per order. With isFirst true, or a stored order "A" and a new order
     * "B", the current time is saved as sTime. With the same order and isFirst false, the saved
     * sTime is reused, so a restart keeps the original start. shutdownCharge sets isFirst back to
     * true.
     */
    private void restoreStartTime() {
        SharedPreferences settings = getSharedPreferences("userInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        boolean isFirst = settings.getBoolean("isFirst", true);
        String storedOrderNumber = settings.getString("orderNumber", orderNumber);

        if (isFirst || !storedOrderNumber.equals(orderNumber)) {
            Log.e("是不是第一次", isFirst + "");
            Log.e("订单号是否一样", storedOrderNumber.equals(orderNumber) + "");

            startTime = System.currentTimeMillis();
            editor.putLong("sTime", startTime);
            editor.putBoolean("isFirst", false);
            editor.putString("orderNumber", orderNumber);
            editor.commit();

        } else {
            startTime = settings.getLong("sTime", System.currentTimeMillis());
        }

    }

    @Override
    public void onDestroy() {
        // Removing both message codes stops any further requests once the service is gone.
        Log.e("flo", "service destory");
        notificationManager.cancel(notificationId);
        handler.removeMessages(pileStatusWhat + 1);
        handler.removeMessages(pileStatusWhat);
        super.onDestroy();
    }

    // ------------------
    //  处理充电状态
    // -------------------

    class StatusNotifier {
        /**
         * Updates the ongoing notification and forwards the reply; listener must already be set
         * through setListener.
         */
        private void onChargeStatus(ChargeStatus status) { // normal statu
            showChargingNotification(0, status);
            listener.onStatusUpdate(status);
        }

        /**
         * Like onChargeEnded and onError, it replaces the ongoing notification with an alert,
         * stops status polling, requests shutdown and stops the service, in that order.
         */
        private void onFull() { // 电池已满
            notificationManager.cancel(notificationId);
            showAlertNotification(getResources().getString(R.string.app_name), "电池已充满，金额以实际使用电量为准，点击查看结算信息");
            if (bound) {
                listener.onSessionEnd();
            }
            handler.removeMessages(pileStatusWhat + 1);
            shutdownCharge();
            stopSelf();
        }

        private void onChargeEnded() { // charge end
            notificationManager.cancel(notificationId);
            showAlertNotification(getResources().getString(R.string.app_name), "本次充电结束，点击查看结算信息");
            if (bound) {
                listener.onSessionEnd();
            }
            handler.removeMessages(pileStatusWhat + 1);
            shutdownCharge();
            stopSelf();
        }


        private void onError(String errorMsg) {
            notificationManager.cancel(notificationId);
            showAlertNotification(getResources().getString(R.string.app_name), errorMsg);
            if (bound) {
                listener.onSessionEnd();
            }
            handler.removeMessages(pileStatusWhat + 1);
            shutdownCharge();
            stopSelf();
        }


        /**
         * Removes only start-phase messages; the service keeps running, and the next
         * onStartCommand resets retryCount.
         */
        private void onStartFailed(String msg) {
            if (startListener != null) {
                startListener.onStartResult(false, msg);
            }
            handler.removeMessages(pileStatusWhat);
        }

        /**
         * Switches phases: start polling is removed and the first status poll is queued seven
         * seconds later.
         */
        private void onCharging(ChargeStatus status) {
            showChargingNotification(0, status);
            if (startListener != null) {
                startListener.onStartResult(true, "");
            }
            handler.removeMessages(pileStatusWhat);
            handler.sendEmptyMessageDelayed(pileStatusWhat + 1, statusPollDelay);
        }
    }

    /**
     * Counts non-final start replies since the last onStartCommand.
     */
    private int retryCount = 0;

    class StartCallback extends ResultHandler {
        @Override
        protected void onSuccess(String result) {
            try {
                ChargeStatus status = JsonParser.parse(result, ChargeStatus.class);
                int error = 0;
                // An empty elecError means no start error; a non-numeric value throws and is
                // reported by the catch below.
                if (!TextUtils.isEmpty(status.elecError)) {
                    error = Integer.valueOf(status.elecError);
                }
                if (error > 0) {
                    // Any positive elecError fails the start: 1 gives the connection message, and
                    // every other value gives the pile-fault message.
                    notifier.onStartFailed(error == 1 ? "启动失败:连线故障,请检查" : "启动失败:充电桩启动故障");
                } else if (status.status == 165) {
                    notifier.onCharging(status);
                } else if (status.status == 170) {
                    notifier.onStartFailed("电量已满");
                } else {
                    // Post-increment means replies 1 to 6 each queue another poll (counter 0 to
                    // 5), and the seventh fails because 6 > 5.
                    if (retryCount++ > 5) {
                        Log.e("flo", "重试超过5次，启动失败");
                        notifier.onStartFailed("启动故障");
                    } else {
                        showStartingNotification();
                        handler.sendEmptyMessageDelayed(pileStatusWhat, startDelay);
                    }

                }
            } catch (Exception e) {
                // Parsing or conversion failures end the start phase instead of retrying.
                notifier.onStartFailed("启动失败:应用发生异常 ");
                e.printStackTrace();
            }

        }

        @Override
        protected void onFailure(String errMsg) {
            notifier.onStartFailed("启动失败:网络请求故障 ");
        }
    }


    class StatusCallback extends ResultHandler {
        @Override
        protected void onSuccess(String result) {
            try {
                // The latest status reply is kept in the chargeStatus field.
                chargeStatus = JsonParser.parse(result, ChargeStatus.class);
                if (chargeStatus.error > 0) {
                    notifier.onError(chargeStatus.errorName);
                } else {
                    // 90 means the session ended and 165 means still charging; every other status
                    // with no error is handled as a full battery.
                    if (chargeStatus.status == 90) {
                        notifier.onChargeEnded();
                    } else if (chargeStatus.status == 165) {
                        notifier.onChargeStatus(chargeStatus);
                    } else {
                        notifier.onFull();
                    }
                }

            } catch (Exception e) {

                // Only logged; the Handler has already queued the next status poll, so polling
                // goes on.
                e.printStackTrace();
            }

        }
    }

    // -----------------
    //  绘制前台通知
    //------------------
    private Notification buildForegroundNotification() {
        // Layout-only foreground notification that shows nothing but the notification_on_charge
        // layout until a charging or starting notification replaces it.
        Notification.Builder builder = new Notification.Builder(this);
        Intent notificationIntent = new Intent(this, ChargeMonitorActivityRefactor.class);
        notificationIntent.putExtra("gid", gid);
        notificationIntent.putExtra("orderNumber", orderNumber);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras each time it is rebuilt.
        PendingIntent stackIntent = TaskStackBuilder.create(this)
                .addParentStack(ChargeMonitorActivityRefactor.class)
                .addNextIntent(notificationIntent)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        //配置通知栏，此处设置为长期运行并点击清除通知时进入应用
        builder.setWhen(System.currentTimeMillis())
                .setContentIntent(stackIntent)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.noti_small_icon)
                .setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(true);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_on_charge);

        Notification notification = builder.build();
        // Setting contentView replaces the builder's standard layout with the custom one.
        notification.contentView = remoteViews;
        notificationManager.notify(notificationId, notification);

        return notification;
    }

    private ChargeStatus chargeStatus = new ChargeStatus();

    /**
     * Callers pass 0 for progress, which falls outside 1 to 99, so the bar is shown as
     * indeterminate.
     */
    private void showChargingNotification(int progress, ChargeStatus chargeStatus) { // progress percent

        Notification.Builder builder = new Notification.Builder(this);
        Intent notificationIntent = new Intent(this, ChargeMonitorActivityRefactor.class);
        notificationIntent.putExtra("gid", gid);
        notificationIntent.putExtra("orderNumber", orderNumber);
        PendingIntent stackIntent = TaskStackBuilder.create(this)
                .addParentStack(ChargeMonitorActivityRefactor.class)
                .addNextIntent(notificationIntent)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setWhen(System.currentTimeMillis())
                .setContentIntent(stackIntent)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.noti_small_icon)
                .setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(true);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_on_charge);

        remoteViews.setViewVisibility(R.id.tv_charge_voltage, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.tv_charge_current, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.tv_progress, View.GONE);

        remoteViews.setTextViewText(R.id.tv_status_title, "正在充电");
        if (progress > 0 && progress < 100) {
            remoteViews.setProgressBar(R.id.progress_bar, 100, progress, false);
        } else {
            remoteViews.setProgressBar(R.id.progress_bar, 100, 0, true);
        }

        // Voltage and current arrive in tenths: vt 2205 is shown as 220.5 V, and et 125 as 12.5 A.
        remoteViews.setTextViewText(R.id.tv_charge_voltage, String.format("当前电压：%s V", (chargeStatus.vt / 10.0f)));
        remoteViews.setTextViewText(R.id.tv_charge_current, String.format("当前电流：%s A", chargeStatus.et / 10.0f));
        remoteViews.setTextViewText(R.id.tv_progress, String.format("%s %%", progress));

        Notification notification = builder.build();
        notification.contentView = remoteViews;
        notificationManager.notify(notificationId, notification);

    }

    /**
     * 刚开始启动充电桩，通知UI更新
     */
    private void showStartingNotification() {

        Notification.Builder builder = new Notification.Builder(this);
        Intent notificationIntent = new Intent(this, ChargeMonitorActivityRefactor.class);
        notificationIntent.putExtra("gid", gid);
        notificationIntent.putExtra("orderNumber", orderNumber);
        // A random request code gives a distinct PendingIntent each time instead of updating the
        // shared one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, new Random().nextInt(), notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        builder.setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.noti_small_icon)
                .setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(true);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_on_charge);
        remoteViews.setProgressBar(R.id.progress_bar, 100, 0, true);
        remoteViews.setTextViewText(R.id.tv_status_title, "充电桩启动中");
        remoteViews.setViewVisibility(R.id.tv_charge_voltage, View.GONE);
        remoteViews.setViewVisibility(R.id.tv_charge_current, View.GONE);
        remoteViews.setViewVisibility(R.id.tv_progress, View.GONE);

        Notification notification = builder.build();
        notification.contentView = remoteViews;
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Dismissible alert, separate from the ongoing notification; it has no content intent, so
     * tapping it opens nothing.
     */
    private void showAlertNotification(String title, String content) {

        Notification.Builder builder = new Notification.Builder(this);

        builder.setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.noti_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(false)
                .setTicker("充电状态发生了变化")
                .setContentTitle(title)
                .setContentText(content);

        Notification notification = builder.build();
        notificationManager.notify(alertNotificationId, notification);
    }

    // -------------------
    //  消息处理
    // --------------------


    private Handler handler = new Handler() {
        // Runs on the looper of the thread that created the service; both phases post to the same
        // endpoint and differ only in the callback.
        @Override
        public void handleMessage(Message msg) {
            Log.e("flo", "收到message:" + msg.what);
            switch (msg.what) {
                case pileStatusWhat: // 充电启动
                    Log.e("flo", "轮询：=========>PILESTATUSFLAG");
                    HttpConnection.getConnection().httpPostViaJson("charge/status", requestParams, startCallback);
                    break;
                case pileStatusWhat + 1:// 充电过程状态监听
                    Log.e("flo", "轮询：=========>CHARGESTATUSFLAG");
                    HttpConnection.getConnection().httpPostViaJson("charge/status", requestParams, statusCallback);
                    // The next status poll is queued right after sending, without waiting for the
                    // reply, so failed or slow replies do not stop polling; only removeMessages
                    // does.
                    handler.sendEmptyMessageDelayed(pileStatusWhat + 1, statusPollDelay);
                default:
                    break;
            }
        }
    };


    // -----------------
    //  供界面调用的函数
    // ------------------

    public void setListener(ChargeListener listener) {
        this.listener = listener;
    }

    public void setStartListener(StartListener startListener) {
        this.startListener = startListener;
    }

    // 发送指令结束charge
    public void shutdownCharge() {
        // Called from the StatusNotifier end paths, and available to bound clients.
        SharedPreferences settings = getSharedPreferences("userInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Marks the next start as first, so even the same order number gets a new start time.
        editor.putBoolean("isFirst", true);
        editor.commit();

        JsonParams params = new JsonParams();
        params.put("orderNumber", orderNumber);
        // Only a successful reply is logged; no further action depends on the result.
        HttpConnection.getConnection().httpPostViaJson("charge/shutdown", params, new ResultHandler() {
            @Override
            protected void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("停桩", "成功");
            }
        });
    }

}

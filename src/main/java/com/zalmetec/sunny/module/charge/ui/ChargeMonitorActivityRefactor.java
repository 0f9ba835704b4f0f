/*
 * Shows a running charge. It binds to ChargeStatusServiceRefactor for the start time and status
 * updates, runs an elapsed-time clock from a background thread, and lets the user stop the charge.
 * The stop button halts the clock and posts charge/shutdown; on success resultHandler unbinds and
 * stops the service, then shows a settling dialog and opens the order details 3 s later. A
 * STOP_SUCC push cancels that delay and opens the balance screen instead, and a failed stop
 * restarts the clock. bound, stopped and startTime are shared by the connection, the timer, the
 * result handler and the push path.
 */
package com.zalmetec.sunny.module.charge.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;
import com.zalmetec.sunny.common.global.DialogHelper;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.module.charge.entity.ChargeStatus;
import com.zalmetec.sunny.module.charge.service.ChargeStatusServiceRefactor;
import com.zalmetec.sunny.module.mine.ui.OrderDetailsActivity;
import com.zalmetec.sunny.module.push.dispatcher.PushDispatcher;
import com.zalmetec.sunny.module.push.model.PushListener;
import com.zalmetec.sunny.module.push.model.PushMessage;
import com.zalmetec.sunny.module.push.model.PushType;
import com.zalmetec.sunny.util.ToastDateUtils;

import java.text.DecimalFormat;

public class ChargeMonitorActivityRefactor extends BaseActivity implements
        View.OnClickListener, ChargeStatusServiceRefactor.ChargeListener, PushListener {

    private ChargeStatusServiceRefactor service;

    private TextView timeText;

    private TextView priceText;

    private TextView powerText;

    private String gid;

    private String orderNumber;

    /**
     * Ticks once a second until markFirstRun or onDestroy sets stopped; a failed stop starts a new
     * one. Each tick redraws the elapsed time on the main thread through timerHandler.
     */
    class TimerThread extends Thread {
        @Override
        public void run() {
            while (!stopped) {
                try {
                    // The first redraw comes a second after start, and stopped is checked only
                    // between sleeps, so one more tick can arrive after it is set.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timerHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Created in onCreate on the main thread, so its messages run there; the message content is
     * ignored and every tick recomputes from startTime, so missed or extra ticks never make the
     * clock drift.
     */
    class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long current = System.currentTimeMillis();
            // formatDuration takes whole seconds, so the millisecond difference is divided by 1000
            // and truncated.
            timeText.setText(formatDuration((current - startTime) / 1000));
        }
    }

    /**
     * Session start in epoch milliseconds, taken from the binder; it is 0 until
     * onServiceConnected, so ticks before the connection count from the epoch.
     */
    private long startTime;

    private TimerHandler timerHandler;

    /**
     * True from the connection until the first unbind; onFailure and onFinish read it to tell a
     * failed stop from a finished one.
     */
    private boolean bound = false;

    private ChargeStatusServiceRefactor.LocalBinder binder;


    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName cn, IBinder serviceBinder) {
            // The cast holds only for a LocalBinder from the same process.
            binder = (ChargeStatusServiceRefactor.LocalBinder) serviceBinder;
            startTime = binder.getStartTime();
            service = binder.getService();
            // Gives the service this screen as its ChargeListener, the source of onStatusUpdate
            // and onSessionEnd.
            service.setListener(ChargeMonitorActivityRefactor.this);
            bound = true;
        }

        // Nothing is reset here, so bound stays true after an unexpected disconnect.
        @Override
        public void onServiceDisconnected(ComponentName cn) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_monitor2);

        Intent intent = getIntent();
        gid = intent.getStringExtra("gid");
        orderNumber = intent.getStringExtra("orderNumber");

        // 将界面和服务绑定到一起
        Intent serv = new Intent(this, ChargeStatusServiceRefactor.class);
        // BIND_AUTO_CREATE creates the service if it is not running; binding is asynchronous, so
        // service and startTime are only set later in onServiceConnected.
        bindService(serv, connection, Context.BIND_AUTO_CREATE);

        // 启动对时间的更新
        timerHandler = new TimerHandler();
        new TimerThread().start();
        // Unregistered in onDestroy, so pushes stop reaching this screen once it is gone.
        PushDispatcher.getInstance().register(PushType.STOP_SUCC, this);
    }

    @Override
    protected void initViews() {
        timeText = (TextView) findViewById(R.id.tv_state_time);
        powerText = (TextView) findViewById(R.id.tv_state_power);
        priceText = (TextView) findViewById(R.id.tv_state_price);
        findViewById(R.id.btn_stop).setOnClickListener(this);
    }

    @Override
    protected String getPageTitle() {
        return "充电状态";
    }

    /**
     * Ignores the message: it finishes this screen, starts the order details with orderNumber as
     * orderId, and dismisses the settling dialog.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Intent intent = new Intent(ChargeMonitorActivityRefactor.this, OrderDetailsActivity.class);
            intent.putExtra("orderId", orderNumber);

            ChargeMonitorActivityRefactor.this.finish();

            startActivity(intent);

            DialogHelper.dismiss();
        }
    };

    private ResultHandler resultHandler = new ResultHandler() {

        @Override
        protected void onStart() {
            DialogHelper.showLoadingDialog(ChargeMonitorActivityRefactor.this);
        }

        @Override
        protected void onSuccess(String resp) {
            // 解绑并停止服务
            unbindService(connection);
            // Cleared here so that onFinish can tell the stop succeeded.
            bound = false;
            Intent intent = new Intent(ChargeMonitorActivityRefactor.this,
                    ChargeStatusServiceRefactor.class);
            stopService(intent);
        }

        @Override
        protected void onFailure(String resp) {
            // The charge goes on while the service is bound: the reason shows and the clock runs
            // again.
            ToastDateUtils.showToast(resp);
            if (bound) {
                stopped = false;
                new TimerThread().start();
            }
        }

        @Override
        protected void onFinish() {
            DialogHelper.dismiss();
            // Only a stop that succeeded (or a session that ended) has unbound the service.
            if (bound) {
                return;
            }
            // 显示正在结算金额对话框
            DialogHelper
                    .showLoadingDialog(ChargeMonitorActivityRefactor.this, "正在结算金额");
            // After 3 s, finishHandler closes this screen and opens the order details for
            // orderNumber, unless a STOP_SUCC push has opened the balance first.
            finishHandler.sendEmptyMessageDelayed(0, 3000);
        }
    };

    @Override
    public void onPush(PushType pushType, PushMessage message) {
        switch (pushType) {
            case STOP_SUCC:
                DialogHelper.dismiss();
                finishHandler.removeMessages(0);
                // If the extras give no object, costMoney stays an empty string and power -1.
                JSONObject extraParams = JSON.parseObject(message.getExtra());
                String costMoney = "";
                int power = -1;
                if (extraParams != null) {
                    costMoney = extraParams.getString("costMoney");
                    power = extraParams.getIntValue("power");
                }
                Intent intent = new Intent(ChargeMonitorActivityRefactor.this, ChargeBalanceActivity.class);
                intent.putExtra("power", power);
                // Whole minutes since startTime, truncated, so 150 s gives 2.
                intent.putExtra("time", (int) ((System.currentTimeMillis() - startTime) / 60000));
                intent.putExtra("money", costMoney);
                intent.putExtra("orderNumber", orderNumber);
                startActivity(intent);
                // finish leads to onDestroy, which unbinds if still bound and unregisters the
                // push.
                finish();
                break;
        }
    }

    /**
     * 根据传入的时长计算时分秒
     */
    public String formatDuration(long duration) {
        // Example: 3725 s gives 1 h, (3725 − 3600) / 60 = 2 min and 5 s, so "01:02:05"; hours do
        // not wrap at 24.
        long hour = duration / 3600;
        long min = (duration - hour * 3600) / 60;
        long sec = duration - hour * 3600 - min * 60;
        return String.format("%02d:%02d:%02d", hour, min, sec);
    }

    /**
     * Stops the timer thread and writes isFirst = true to the userInfo preferences; commit writes
     * synchronously.
     */
    public void markFirstRun() {
        stopped = true;
        SharedPreferences preferences = getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirst", true);
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves gid and orderNumber in LoginUserHelper whenever the screen leaves the foreground.
        LoginUserHelper.getHelper().setCurrGid(gid).setOrderNum(orderNumber);
    }

    /**
     * One flag for whichever TimerThread is running; onFailure clears it before starting a new
     * one.
     */
    private boolean stopped;

    @Override
    protected void onDestroy() {
        // Unbinds only if nothing else has done so, because unbinding a connection that is not
        // registered throws.
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        stopped = true;
        PushDispatcher.getInstance().unregister(PushType.STOP_SUCC, this);
        super.onDestroy();
    }

    @Override
    public void onStatusUpdate(ChargeStatus status) {
        DecimalFormat format = new DecimalFormat("######0.00");
        // etp is in hundredths, so 1234 shows as 12.34.
        powerText.setText(String.format("%s", format.format(status.etp / 100.0)));
        double power = status.etp / 100.0;
        // Cost is energy times degreePrice divided by 100; 12.34 with a degreePrice of 150 gives
        // 18.51.
        priceText.setText(String.format("%s ", format.format((power * status.degreePrice) / 100.0)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_stop:
                // The clock stops before the request is sent; onFailure restarts it if the screen
                // is still bound.
                markFirstRun();
                // 停止充电
                JSONObject params = new JSONObject();
                params.put("orderNumber", orderNumber);
                HttpConnection.getConnection().httpPostViaJson(
                        "charge/shutdown", params, resultHandler);
                break;
        }
    }

    @Override
    public void onSessionEnd() {
        // bound is cleared first so that onDestroy, which finish leads to, does not unbind a
        // second time.
        bound = false;
        unbindService(connection);
        finish();
    }

}

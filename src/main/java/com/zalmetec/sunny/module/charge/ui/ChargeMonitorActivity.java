/*
 * Binds ChargeStatusService on create and shows each status it reports as minutes, energy and a
 * price. Tapping stop posts the order number to the shutdown endpoint through stopHandler. On
 * success the service is unbound and stopped, and onFinish then waits 3000 ms before handler opens
 * the order details. A STOP_SUCC push, registered for in onCreate, cancels that wait and opens the
 * balance screen instead. gid and orderNumber come from the launching intent and are saved to
 * LoginUserHelper on every pause.
 */
package com.zalmetec.sunny.module.charge.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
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
import com.zalmetec.sunny.module.charge.service.ChargeStatusService;
import com.zalmetec.sunny.module.mine.ui.OrderDetailsActivity;
import com.zalmetec.sunny.module.push.dispatcher.PushDispatcher;
import com.zalmetec.sunny.module.push.model.PushListener;
import com.zalmetec.sunny.module.push.model.PushMessage;
import com.zalmetec.sunny.module.push.model.PushType;
import com.zalmetec.sunny.util.ToastDateUtils;

import java.text.DecimalFormat;

/**
 * Shows live charge status from ChargeStatusService and stops the charge. It leaves either on a
 * STOP_SUCC push, to ChargeBalanceActivity, or 3000 ms after the stop request succeeds, to
 * OrderDetailsActivity.
 */
@Deprecated
public class ChargeMonitorActivity extends BaseActivity implements View.OnClickListener,
        ChargeStatusService.StatusListener, PushListener {

    private ChargeStatusService chargeService;
    /**
     * Set only once the service connects. Both the stop success path and onDestroy check or clear
     * it, so unbindService runs at most once; a second unbind of the same connection throws. A stop
     * that failed leaves it set.
     */
    private boolean bound = false;
    private String gid;
    private TextView timeText;
    private TextView powerText;
    private TextView priceText;
    private String orderNumber;

    /**
     * Once connected, the activity becomes the service's status listener, so onStatus calls start
     * only after binding completes; a disconnect leaves bound and the listener unchanged.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            chargeService = ((ChargeStatusService.ChargeBinder) service).getService();
            chargeService.setStatusListener(ChargeMonitorActivity.this);
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Fired once by stopHandler.onFinish after a 3000 ms delay, unless a STOP_SUCC push removes it.
     * It uses the orderNumber from the launching intent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(ChargeMonitorActivity.this, OrderDetailsActivity.class);
            intent.putExtra("orderId", orderNumber);
            finish();
            startActivity(intent);
            DialogHelper.dismiss();
        }
    }; // 结算等待结束后跳转到订单详情
    // 停止充电请求的回调
    private ResultHandler stopHandler = new ResultHandler() {
        @Override
        protected void onStart() {
            DialogHelper.showLoadingDialog(ChargeMonitorActivity.this);
        }

        @Override
        protected void onSuccess(String response) {
            // Unbinds first and clears bound so onDestroy does not unbind again, then stops the
            // service; the stop result is only logged.
            unbindService(connection);
            bound = false;
            Intent intent = new Intent(ChargeMonitorActivity.this, ChargeStatusService.class);
            boolean stopped = stopService(intent);
            Log.e("ChargeMonitor", "停止service" + stopped);
        }

        @Override
        protected void onFailure(String errorMsg) {
            // The charge goes on: the reason shows and the screen stays.
            ToastDateUtils.showToast(errorMsg);
        }

        @Override
        protected void onFinish() {
            DialogHelper.dismiss();
            if (bound) {
                return;
            }
            DialogHelper.showLoadingDialog(ChargeMonitorActivity.this, "正在结算金额");
            handler.sendEmptyMessageDelayed(0, 3000);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_monitor);
        Intent i = getIntent();
        // getStringExtra gives null for a missing extra, and a null orderNumber then goes on to
        // the shutdown request and to the next screens.
        gid = i.getStringExtra("gid");
        orderNumber = i.getStringExtra("orderNumber");
        Log.e("ChargeMonitor", "获取orderNumber" + orderNumber);
        Intent intent = new Intent(this, ChargeStatusService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the connection sets bound
        // once it attaches.
        bindService(intent, connection, BIND_AUTO_CREATE);
        // Paired with the unregister in onDestroy.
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
    public void onPush(PushType type, PushMessage message) {
        switch (type) {
            case STOP_SUCC: //关闭成功
                DialogHelper.dismiss();
                // Cancels the pending order-details jump so only the balance screen opens.
                handler.removeMessages(0);
                // With no extra data, cost stays empty and power -1; both are still passed on.
                JSONObject params = JSON.parseObject(message.getExtra());
                String cost = "";
                int power = -1;
                if (null != params) {
                    cost = params.getString("costMoney");
                    power = params.getIntValue("power");
                }
                Intent intent = new Intent(this, ChargeBalanceActivity.class);
                intent.putExtra("power", power);
                intent.putExtra("money", cost);
                intent.putExtra("orderNumber", orderNumber);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the current gid and order number each time the screen leaves the foreground.
        LoginUserHelper.getHelper().setCurrGid(gid).setOrderNum(orderNumber);
    }

    @Override
    protected void onDestroy() {
        // Unbinds only if the service connected and the stop path has not already unbound it.
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        PushDispatcher.getInstance().unregister(PushType.STOP_SUCC, this);
        super.onDestroy();
    }

    @Override
    public void onStatus(ChargeStatus status) {
        // etp divided by 100 gives the energy, and the price is that energy times 1.2; for etp
        // 1234 the screen shows 12.34度 and 14.81元, since 12.34 × 1.2 = 14.808 rounds to two
        // places.
        DecimalFormat format = new DecimalFormat("######0.00");
        timeText.setText(String.format("%s分钟", status.time));
        powerText.setText(String.format("%s度", format.format(status.etp / 100.0)));
        double power = status.etp / 100.0;
        priceText.setText(String.format("%s元", format.format(power * 1.2)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_stop:
                JSONObject params = new JSONObject();
                params.put("orderNumber", orderNumber);
                // The request carries only the order number; stopHandler drives the dialogs and
                // the exit from this screen.
                HttpConnection.getConnection().httpPostViaJson("charge/shutdown", params, stopHandler);
                break;
        }
    }

    @Override
    protected String getPageTitle() {
        return "充电状态";
    }
}

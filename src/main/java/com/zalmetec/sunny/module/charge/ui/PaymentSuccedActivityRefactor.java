/*
 * Starts charging for a new order. The OK button posts "charge/startup" with the order number. A
 * successful reply yields the gid, which starts ChargeStatusServiceRefactor and binds to it. Once
 * connected, the activity registers itself as the service's start listener. onStartResult then
 * either opens ChargeMonitorActivityRefactor or shows a failure dialog that unbinds and stops the
 * service. bound records whether a binding is live, so that the success path and onDestroy unbind
 * only while bound.
 */
package com.zalmetec.sunny.module.charge.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;
import com.zalmetec.sunny.common.global.DialogHelper;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.module.charge.service.ChargeStatusServiceRefactor;

public class PaymentSuccedActivityRefactor extends BaseActivity implements View.OnClickListener, ChargeStatusServiceRefactor.StartListener {
    /**
     * Comes from the order screen's extra; it is sent to startup and passed on to the service and
     * the monitor screen.
     */
    private String orderNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_succ);
        orderNumber = getIntent().getStringExtra("orderNumber");
    }

    @Override
    protected void initViews() {
        findViewById(R.id.btn_payment_ok).setOnClickListener(this);
    }

    @Override
    protected String getPageTitle() {
        return "支付成功";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_payment_ok:
                JSONObject params = new JSONObject();
                params.put("orderNumber", orderNumber);
                Log.e("flo", orderNumber);
                HttpConnection.getConnection().httpPostViaJson("charge/startup", params, startupHandler);
                break;
        }
    }

    /**
     * Read from the startup reply rather than the intent; null until that reply arrives.
     */
    private String gid;

    private ChargeStatusServiceRefactor chargeService;


    /**
     * 是否绑定成功
     */
    private boolean bound = false;

    /**
     * Called by the service through the listener set in onServiceConnected. The loading dialog
     * shown in startupHandler.onStart is still up and is dismissed here on both paths.
     */
    @Override
    public void onStartResult(boolean started, String tips) {
        Log.e("flo", "回调------" + started);
        if (started) {
            Intent intent = new Intent(PaymentSuccedActivityRefactor.this, ChargeMonitorActivityRefactor.class);
            intent.putExtra("gid", gid);
            intent.putExtra("orderNumber", orderNumber);

            // The service was also started with startService, so after unbinding it keeps running
            // while the monitor screen takes over.
            if (bound) {
                unbindService(serviceConnection);
                bound = false;

            }
            DialogHelper.dismiss();
            startActivity(intent);
            finish();

        } else {
            DialogHelper.dismiss();
            DialogHelper.showDialog(PaymentSuccedActivityRefactor.this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Failure ends the attempt: the button unbinds, stops the started service and
                    // closes this screen.
                    Intent intent = new Intent(PaymentSuccedActivityRefactor.this, ChargeStatusServiceRefactor.class);
                    unbindService(serviceConnection);
                    bound = false;
                    stopService(intent);

                    DialogHelper.dismiss();
                    finish();
                }
            }, null, new String[]{"提示", TextUtils.isEmpty(tips) ? "充电桩启动失败，请重试" : tips});
        }
    }

    /**
     * service连接对象
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {


        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("flo", "service unbind");

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to LocalBinder only works when the service runs in this process and returns
            // that binder.
            chargeService = ((ChargeStatusServiceRefactor.LocalBinder) service).getService();
            chargeService.setStartListener(PaymentSuccedActivityRefactor.this);

            bound = true;

        }
    };

    private ResultHandler startupHandler = new ResultHandler() {
        @Override
        protected void onSuccess(String msg) {
            try {
                JSONObject params = JSON.parseObject(msg);
                params = JSON.parseObject(params.getString("body"));
                gid = params.getString("gid");

                // Starting keeps the service alive beyond this activity; binding with
                // BIND_AUTO_CREATE gives access to it for the listener. The bind intent carries
                // its own extra and neither gid nor order number.
                Intent intent = new Intent(PaymentSuccedActivityRefactor.this, ChargeStatusServiceRefactor.class);
                intent.putExtra("gid", gid);
                intent.putExtra("orderNumber", orderNumber);
                startService(intent);

                Intent myIntent = new Intent(PaymentSuccedActivityRefactor.this, ChargeStatusServiceRefactor.class);
                myIntent.putExtra("bindFlag", 121);
                bindService(myIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                // A reply that cannot be read fails the startup like a failed request.
                onFailure("数据解析失败");
                e.printStackTrace();
            }
        }

        @Override
        protected void onFailure(String msg) {
            // Removes the loading dialog left open by onStart; the error dialog shows the message
            // and closes the screen on its button.
            DialogHelper.dismiss();
            DialogHelper.showDialog(PaymentSuccedActivityRefactor.this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            }, null, new String[]{String.format("充电桩启动失败,请重试:(%s)", msg)});
        }

        @Override
        protected void onStart() {
            DialogHelper.showLoadingDialog(PaymentSuccedActivityRefactor.this);
        }

        // Left empty so the loading dialog stays up through service startup until onStartResult or
        // onFailure removes it.
        @Override
        protected void onFinish() {
        }
    };

    @Override
    protected void onDestroy() {
        // Leaving before the start result: the service keeps running and charging, without this
        // screen as its listener.
        if (bound) {
            chargeService.setStartListener(null);
            unbindService(serviceConnection);
            bound = false;
        }
        super.onDestroy();
    }
}

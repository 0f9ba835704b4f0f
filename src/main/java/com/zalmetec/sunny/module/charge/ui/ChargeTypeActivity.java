/*
 * Lets the user pick how to charge at the charger given by the "gid" extra: until full, by time,
 * by energy or by a money amount. It shows the total price for that choice. Unit prices arrive as
 * ints in hundredths of a yuan and are divided by 100 for display. radioClickListener keeps one
 * radio checked through selectedIndex, writes the total into totalPriceView and shows the matching
 * AddAndSubView. Pressing pay first refreshes the balance, then userQueryHandler either posts the
 * order or offers a recharge, and orderHandler moves on to the payment screen. The text of
 * totalPriceView is shared state: it is parsed for the balance check and sent as the order amount.
 */
package com.zalmetec.sunny.module.charge.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;
import com.zalmetec.sunny.common.global.DialogHelper;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.module.mine.entity.CommonUser;
import com.zalmetec.sunny.module.mine.ui.RechargeActivity;
import com.zalmetec.sunny.util.ToastDateUtils;
import com.zalmetec.sunny.widget.AddAndSubView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 充电方式
 */
public class ChargeTypeActivity extends BaseActivity implements View.OnClickListener {
    String gid;
    TextView totalPriceView;
    TextView degreePriceView;
    TextView hourPriceView;
    TextView degreePriceDingeView;
    AddAndSubView chargeTimeView;
    AddAndSubView chargeCountView;
    AddAndSubView chargeMoneyView;
    /**
     * Price per kWh in hundredths of a yuan, 0 when the extra is absent; hourPrice uses the same
     * unit per hour.
     */
    private int degreePrice;
    private int hourPrice;
    /**
     * Radios in the order full, time, count, money; a radio's position here is the selectedIndex
     * value, and position + 1 is sent as cdWay.
     */
    private List<RadioButton> radioButtons = new ArrayList<>(4);
    /**
     * Inputs for time, count and money; entry i belongs to radio i + 1, and radio 0 (full) has no
     * input of its own.
     */
    private List<AddAndSubView> addAndSubViews = new ArrayList<>(3);
    /**
     * Position of the checked radio; it starts at 0, so the first radio click unchecks radio 0
     * before checking the clicked one.
     */
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_type);
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();

        gid = intent.getStringExtra("gid");
        degreePrice = intent.getIntExtra("degreePrice", 0); //单价
        hourPrice = intent.getIntExtra("hourPrice", 0);

        degreePriceDingeView = (TextView) findViewById(R.id.tv_degreePrice_dinge);
        degreePriceView = (TextView) findViewById(R.id.tv_degreePrice);
        hourPriceView = (TextView) findViewById(R.id.tv_hourPrice);
        // The three row containers forward to radios 0, 2 and 3 in onClick; no row forwards to the
        // time radio.
        findViewById(R.id.cw_full).setOnClickListener(this);
        findViewById(R.id.cw_ration).setOnClickListener(this);
        findViewById(R.id.cw_quota).setOnClickListener(this);
        // One decimal place, e.g. hourPrice 1250 shows "单价12.5元/小时".
        DecimalFormat df = new DecimalFormat("0.0");
        hourPriceView.setText(String.format("单价%s元/小时", df.format(hourPrice / 100.0d)));
        degreePriceView.setText(String.format("单价%s元/度", df.format(degreePrice / 100.0d)));
        degreePriceDingeView.setText(String.format("单价%s元/度，折算成电量", df.format(degreePrice / 100.0d)));
        totalPriceView = (TextView) findViewById(R.id.tv_total_price);

        radioButtons.add((RadioButton) findViewById(R.id.rb_charge_type_full));
        radioButtons.add((RadioButton) findViewById(R.id.rb_charge_type_time));
        radioButtons.add((RadioButton) findViewById(R.id.rb_charge_type_count));
        radioButtons.add((RadioButton) findViewById(R.id.rb_charge_type_money));

        for (RadioButton radioButton : radioButtons) {
            radioButton.setOnClickListener(radioClickListener);
        }

        chargeTimeView = (AddAndSubView) findViewById(R.id.aas_charge_time);
        chargeCountView = (AddAndSubView) findViewById(R.id.aas_charge_count);
        chargeMoneyView = (AddAndSubView) findViewById(R.id.aas_charge_money);
        chargeTimeView.setOFFset(30);
        chargeCountView.setOFFset(5);
        chargeMoneyView.setOFFset(10);

        // Order must match radios 1 to 3, because showChargeInput and the pricing code index this
        // list with selectedIndex - 1.
        addAndSubViews.add(chargeTimeView);
        addAndSubViews.add(chargeCountView);
        addAndSubViews.add(chargeMoneyView);

        findViewById(R.id.btn_pay).setOnClickListener(this);
        findViewById(R.id.tv_howtoget).setOnClickListener(this);
    }

    /**
     * Open a charge input (time, count or money)
     *
     * @param index Index of radio button, index = 0 close all the charge input
     */
    private void showChargeInput(int index) {
        // Everything is hidden first, so at most one input is visible afterwards.
        for (AddAndSubView addAndSubView : addAndSubViews) {
            addAndSubView.setVisibility(View.GONE);
        }

        // Index i shows addAndSubViews[i - 1], e.g. index 2 (count) shows chargeCountView.
        if (index != 0) {
            addAndSubViews.get(index - 1).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getPageTitle() {
        return "充电方式";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cw_full:
                radioButtons.get(0).callOnClick();
                break;
            case R.id.cw_ration:
                radioButtons.get(2).callOnClick();
                break;
            case R.id.cw_quota:
                radioButtons.get(3).callOnClick();
                break;
            case R.id.tv_howtoget:
                startActivity(new Intent(ChargeTypeActivity.this, HowToGetActivity.class));
                break;
            // No order is placed here; the balance is fetched first and userQueryHandler decides
            // what happens next.
            case R.id.btn_pay:
                // 先获取该用户的钱数
                CommonUser commonUser = LoginUserHelper.getHelper().getUserInfo();
                JSONObject params = new JSONObject();
                params.put("token", commonUser.token);
                HttpConnection.getConnection().httpPostViaJson("member/query", params, userQueryHandler);
                break;
        }
    }

    /**
     * Select a charge type and update the total price
     */
    private View.OnClickListener radioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The previous radio is cleared by hand before the clicked one is checked; indexOf
            // assumes v is one of the four radios.
            radioButtons.get(selectedIndex).setChecked(false);
            selectedIndex = radioButtons.indexOf(v);
            radioButtons.get(selectedIndex).setChecked(true);

            if (selectedIndex == 0) {       // 充满为止
                // Full charge uses a fixed total of 200, which is the amount checked against the
                // balance and sent as orderMoney.
                totalPriceView.setText("200");
            }

            if (selectedIndex == 1) {       // 按时间计费
                // Total = minutes / 60 × hourPrice / 100, e.g. 30 minutes at 1000 give 5.0. Shown at once;
                // the listener then keeps the total in step with changes.
                totalPriceView.setText(String.valueOf(addAndSubViews.get(selectedIndex - 1).getNum() / 60.0d * (hourPrice / 100.0d)));
                // This text is the raw double; values from the listener are rounded to one
                // decimal, e.g. 50 minutes at 100 first show 0.8333333333333334 and later "0.8".
                chargeTimeView.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
                    @Override
                    public void onNumChange(View view, int num) {
                        DecimalFormat df = new DecimalFormat("0.0");
                        totalPriceView.setText(String.valueOf(df.format(num / 60.0d * (hourPrice / 100.0d))));
                    }
                });
            }

            if (selectedIndex == 2) {   // 按电量计费
                // Total = count × degreePrice / 100, e.g. 5 at 120 gives 6.0.
                totalPriceView.setText(String.valueOf(addAndSubViews.get(selectedIndex - 1).getNum() * (degreePrice / 100.0d)));
                chargeCountView.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
                    @Override
                    public void onNumChange(View view, int num) {
                        DecimalFormat df = new DecimalFormat("0.0");
                        totalPriceView.setText(String.valueOf(df.format(num * (degreePrice / 100.0d))));
                    }
                });
            }

            if (selectedIndex == 3) {       // 按金额计费
                // The entered amount is the total itself, e.g. 10 shows "10" at once and "10.0"
                // after a change.
                totalPriceView.setText(String.valueOf(addAndSubViews.get(selectedIndex - 1).getNum()));
                chargeMoneyView.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
                    @Override
                    public void onNumChange(View view, int num) {
                        DecimalFormat df = new DecimalFormat("0.0");
                        totalPriceView.setText(String.valueOf(df.format(num)));
                    }
                });
            }

            // Runs last so the visible input matches the radio that was just checked.
            showChargeInput(selectedIndex);
        }
    };

    /**
     * Get order number from server
     */
    private ResultHandler orderHandler = new ResultHandler() {
        @Override
        protected void onSuccess(String msg) {
            // The order number is read from the top level of the reply, not from a "body" object.
            JSONObject reply = JSON.parseObject(msg);
            String orderNumber = reply.getString("orderNumber");

            ToastDateUtils.showToast("生成订单成功");

            Intent intent = new Intent(ChargeTypeActivity.this, PaymentSuccedActivityRefactor.class);
            intent.putExtra("orderNumber", orderNumber);
            startActivity(intent);
            // Closing this screen means Back from the payment screen does not return to the charge
            // choice.
            finish();
        }

        @Override
        protected void onFailure(String msg) {
            ToastDateUtils.showToast(msg);
        }

        @Override
        protected void onStart() {
            // The loading dialog covers the whole request and is removed in onFinish.
            DialogHelper.showLoadingDialog(ChargeTypeActivity.this, "请稍候...");
        }

        @Override
        protected void onFinish() {
            DialogHelper.dismiss();
        }
    };

    private ResultHandler userQueryHandler = new ResultHandler() {
        @Override
        protected void onSuccess(String msg) {
            try {
                JSONObject reply = JSON.parseObject(msg);
                // The fresh balance comes from the "body" object; only money is copied into the
                // cached user, so its token and other fields stay as they were.
                CommonUser newUserInfo = JSON.parseObject(reply.getString("body"), CommonUser.class);

                CommonUser helperUserInfo = LoginUserHelper.getHelper().getUserInfo();
                helperUserInfo.money = newUserInfo.money;

                // money is in hundredths of a yuan, e.g. 25000 becomes 250.0, which covers the
                // full-charge total of 200 and leads to an order.
                Float userMoney = helperUserInfo.money / 100f;
                // A total that is not a number throws here and ends in the retry dialog through
                // the catch.
                Float payMoney = Float.valueOf(totalPriceView.getText().toString());
                if (userMoney >= payMoney) {
                    final EditText editText = new EditText(ChargeTypeActivity.this);
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    editText.setGravity(Gravity.CENTER);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(10, 5, 10, 5);

                    JSONObject orderParams = new JSONObject();
                    orderParams.put("gid", gid);
                    orderParams.put("token", helperUserInfo.token);
                    // cdWay is 1 for full, 2 for time, 3 for count and 4 for money.
                    orderParams.put("cdWay", String.valueOf(selectedIndex+1));
                    orderParams.put("orderMoney", totalPriceView.getText().toString());

                    // cdValue is the number in the selected input; for full charge the time input
                    // (addAndSubViews[0]) is read instead.
                    if (selectedIndex != 0) {
                        orderParams.put("cdValue", String.valueOf(addAndSubViews.get(selectedIndex - 1).getNum()));
                    } else {
                        orderParams.put("cdValue", String.valueOf(addAndSubViews.get(selectedIndex).getNum()));
                    }

                    HttpConnection.getConnection().httpPostViaJson("chargeOrder",orderParams , orderHandler);
                } else {
                    // Not enough balance: the dialog's button closes it and opens
                    // RechargeActivity, and this screen stays open.
                    DialogHelper.showDialog(ChargeTypeActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogHelper.dismiss();

                            Intent intent = new Intent(ChargeTypeActivity.this, RechargeActivity.class);
                            startActivity(intent);
                        }
                    }, null, true, new String[]{"提示", "账户余额不足，请充值"});
                }
            } catch (Exception e) {
                // Parse errors take the same path as a failed request, so the user is offered a
                // retry.
                onFailure("数据解析失败");
                e.printStackTrace();
            }
        }

        @Override
        protected void onFailure(String msg) {
            // Retrying re-sends member/query with this same handler, so the retry can repeat as
            // often as it fails.
            DialogHelper.showDialog(ChargeTypeActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper.dismiss();
                    CommonUser commonUser = LoginUserHelper.getHelper().getUserInfo();
                    JSONObject params = new JSONObject();
                    params.put("token", commonUser.token);
                    HttpConnection.getConnection().httpPostViaJson("member/query", params, userQueryHandler);
                }
            }, null, true, new String[]{"金额获取失败是否重试？"});
        }
    };
}

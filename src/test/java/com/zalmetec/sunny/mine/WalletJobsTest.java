/*
 * Checks the wallet screens against the server: the balance, the money flows in a recharge tab and
 * a consumption tab paged ten rows at a time, the recharge screen's amount steps and payment
 * choices, and the WeChat pay result screen. Amounts are kept in hundredths of a yuan, so 12350
 * shows as "123.5 元". Each test starts from newUser(). The result screen reads the response last
 * given to WXAPIFactory.setAnswerForTest, which payResp builds.
 */
package com.zalmetec.sunny.mine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.module.mine.ui.AccountFlowActivity;
import com.zalmetec.sunny.module.mine.ui.MyWalletActivity;
import com.zalmetec.sunny.module.mine.ui.RechargeActivity;
import com.zalmetec.sunny.wxapi.WXPayEntryActivity;

import org.junit.Test;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The wallet, its money flows, the recharge and the WeChat pay result screen. */
public class WalletJobsTest extends MoneyTest {

    /** A WeChat pay response (type 5) as WeChat hands it back, with its error code and prepay id. */
    static BaseResp payResp(int errCode, final String prepayId) {
        BaseResp resp = new BaseResp() {
            @Override
            public int getType() {
                return 5;
            }

            @Override
            public void toBundle(Bundle bundle) {
                super.toBundle(bundle);
                // The prepay id travels only through the bundle, added after the base fields; the
                // cancel and error cases pass null for it.
                bundle.putString("_wxapi_payresp_prepayid", prepayId);
            }
        };
        // The tests use errCode 0 for paid, -2 for cancelled by the user and -1 for an error.
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void walletShowsTheBalance() {
        newUser();
        // The screen shows "123.5 元", and the logged-in user's stored money is the same 12350.
        credit(12350);
        final MyWalletActivity wallet = fromUserCenter(R.id.cli_wallet, MyWalletActivity.class);
        waitFor(() -> screenText(wallet).contains("123.5 元"));
        assertTrue(screenText(wallet).contains("我的钱包"));
        assertEquals(12350, LoginUserHelper.getHelper().getUserInfo().money);
    }

    @Test
    public void flowsInTwoTabsPaged() {
        newUser();
        // Credits of 1 to 11 yuan (100 to 1100) add up to 6600, that is 66.0 yuan, before newOrder
        // adds a consumption.
        for (int i = 1; i <= 11; i++) credit(i * 100);
        String order = newOrder();
        MyWalletActivity wallet = fromUserCenter(R.id.cli_wallet, MyWalletActivity.class);
        wallet.findViewById(R.id.wallet_balance).performClick();
        final AccountFlowActivity flows = follow(wallet, AccountFlowActivity.class);
        waitFor(() -> pageText(flows).contains("+ 11.0元"));
        String text = screenText(flows);
        assertTrue(text, text.contains("交易明细") && text.contains("充值记录") && text.contains("消费记录"));
        // Each row shows the total before it: the 11.0 yuan credit follows 1+2+…+10 = 55.0 yuan.
        assertTrue(text, text.contains("支付宝充值") && text.contains("当前总金额:55.0元"));
        // The first page holds ten rows, newest first; the eleventh (1.0 yuan) comes with the next page.
        assertFalse(text, text.contains("+ 1.0元"));
        // Scrolling to the end loads the second page, whose row is the first credit, made when the
        // total was 0.0.
        scrollToEnd(page(flows).findViewById(R.id.recycleview));
        waitFor(() -> pageText(flows).contains("当前总金额:0.0元 | + 1.0元"));
        selectTab(flows, 1);
        waitFor(() -> pageText(flows).contains("充电消费 " + order));
        // Tab 1 holds only consumption: the order's 15.0 yuan came off the 66.0 yuan total, and no
        // recharge row appears.
        assertTrue(pageText(flows), pageText(flows).contains("金额总金额:66.0元 | - 15.0元"));
        assertFalse(pageText(flows).contains("支付宝充值"));
    }

    @Test
    public void rechargeComesBackUnpaid() {
        newUser();
        MyWalletActivity wallet = fromUserCenter(R.id.cli_wallet, MyWalletActivity.class);
        wallet.findViewById(R.id.wallet_recharge).performClick();
        final RechargeActivity recharge = follow(wallet, RechargeActivity.class);
        assertTrue(screenText(recharge).contains("钱包充值"));
        TextView price = recharge.findViewById(R.id.tv_price);
        recharge.findViewById(R.id.iv_sub).performClick();
        // One minus gives 50; then plus, plus, minus ends at 100, so each step is 50 yuan.
        assertEquals("50", price.getText().toString());
        recharge.findViewById(R.id.iv_add).performClick();
        recharge.findViewById(R.id.iv_add).performClick();
        recharge.findViewById(R.id.iv_sub).performClick();
        assertEquals("100", price.getText().toString());
        // Alipay (the default) answers not paid: the cancel branch's text, no balance change.
        recharge.findViewById(R.id.btn_recharge_config).performClick();
        waitFor(() -> "支付取消".equals(toast()));
        // Neither the server balance nor the user's stored money changes.
        assertEquals(0, serverMoney());
        assertEquals(0, LoginUserHelper.getHelper().getUserInfo().money);
        // WeChat is absent: its text, and no order is asked of the server.
        String trade = BackendServer.lastTradeNo();
        recharge.findViewById(R.id.ll_wechat).performClick();
        recharge.findViewById(R.id.btn_recharge_config).performClick();
        assertEquals("请先安装微信客户端", toast());
        // An unchanged last trade number shows that no order was asked of the server.
        assertEquals(trade, BackendServer.lastTradeNo());
        // The third payment choice only answers "敬请期待", and the balance stays 0.
        recharge.findViewById(R.id.rb_recharge_yl).performClick();
        recharge.findViewById(R.id.btn_recharge_config).performClick();
        assertEquals("敬请期待", toast());
        assertEquals(0, serverMoney());
    }

    @Test
    public void weChatPayResultCancelledAndPaid() {
        newUser();
        WXAPIFactory.setAnswerForTest(payResp(-2, null));
        WXPayEntryActivity cancelled = launch(WXPayEntryActivity.class, new Intent());
        // errCode -2 shows the cancel text and no trade-number row.
        assertTrue(screenText(cancelled), screenText(cancelled).contains("用户取消 | 支付结果"));
        assertFalse(screenText(cancelled).contains("交易单号"));

        // A paid WeChat recharge of 50 yuan: the app asks for the prepay order, WeChat pays, the provider notifies.
        BaseResp paid = payResp(0, null);
        WXAPIFactory.setAnswerForTest(paid);
        RechargeActivity recharge = launch(RechargeActivity.class);
        recharge.findViewById(R.id.ll_wechat).performClick();
        String before = BackendServer.lastTradeNo();
        recharge.findViewById(R.id.btn_recharge_config).performClick();
        // The click asks the server for an order, seen as a new last trade number; confirmPayment
        // then marks that trade paid.
        waitFor(() -> BackendServer.lastTradeNo() != null && !BackendServer.lastTradeNo().equals(before));
        final String trade = BackendServer.lastTradeNo();
        BackendServer.confirmPayment(trade);
        // The stand-in server knows a recharge by its prepay id or its trade number.
        WXAPIFactory.setAnswerForTest(payResp(0, trade));
        final WXPayEntryActivity result = launch(WXPayEntryActivity.class, new Intent());
        // The user's money reaches 5000, that is 50.0 yuan; after later(5000) the screen shows
        // that amount and the trade number.
        waitFor(() -> LoginUserHelper.getHelper().getUserInfo().money == 5000);
        later(5000);
        waitFor(() -> screenText(result).contains("50.0 元"));
        assertTrue(screenText(result), screenText(result).contains("交易单号 | " + trade));
    }

    @Test
    public void weChatPayResultErrors() {
        newUser();
        WXAPIFactory.setAnswerForTest(payResp(-1, null));
        WXPayEntryActivity failed = launch(WXPayEntryActivity.class, new Intent());
        // errCode -1 puts the unknown-error text at the top of the screen.
        assertTrue(screenText(failed), screenText(failed).startsWith("未知错误 | 支付结果"));
        // WeChat says paid, but the server holds no paid recharge for it.
        WXAPIFactory.setAnswerForTest(payResp(0, "wx000000000000000000000000000000"));
        final WXPayEntryActivity unknown = launch(WXPayEntryActivity.class, new Intent());
        // A paid answer with an unknown prepay id gets the same later(5000) as the paid case, yet
        // ends in the unknown-error text.
        later(5000);
        waitFor(() -> screenText(unknown).startsWith("未知错误 | 支付结果"));
    }
}

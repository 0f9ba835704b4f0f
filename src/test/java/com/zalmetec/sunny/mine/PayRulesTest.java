package com.zalmetec.sunny.mine;

import com.alipay.sdk.app.PayTask;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.module.mine.ui.RechargeActivity;
import com.zalmetec.sunny.module.pay.entity.AliPayToken;
import com.zalmetec.sunny.module.pay.entity.PayUtils;
import com.zalmetec.sunny.module.pay.service.ALiPay;
import com.zalmetec.sunny.module.pay.service.IPayable;

import org.junit.Test;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the recharge rests on: PayUtils' order string and signature, IPayable's flow after the provider's answer. */
public class PayRulesTest extends MoneyTest {

    static boolean verifies(KeyPair key, String content, String sign) throws Exception {
        Signature check = Signature.getInstance("SHA1withRSA");
        check.initVerify(key.getPublic());
        check.update(content.getBytes("UTF-8"));
        return check.verify(Base64.getDecoder().decode(sign));
    }

    @Test
    public void payUtilsOrderStringAndSignature() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair key = generator.generateKeyPair();
        AliPayToken token = new AliPayToken();
        token.partner = "2088000000000123";
        token.seller = "pay@sunny.example";
        token.tradeNO = "R00000042";
        token.money = 5050;
        token.notifyURL = "http://localhost/pay/notify";
        token.private_key = Base64.getEncoder().encodeToString(key.getPrivate().getEncoded());

        String order = PayUtils.getOrderInfo("充值", "账户充值", token);
        assertEquals("partner=\"2088000000000123\"&seller_id=\"pay@sunny.example\"&out_trade_no=\"R00000042\""
                + "&subject=\"充值\"&body=\"账户充值\"&total_fee=\"50.5\"&notify_url=\"http://localhost/pay/notify\""
                + "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\"&return_url=\"m.alipay.com\"", order);
        token.money = 1;
        assertTrue(PayUtils.getOrderInfo("充值", "账户充值", token).contains("&total_fee=\"0.01\"&"));
        token.money = 5050;

        // The pay string: the order, its URL-encoded signature (SHA1 with RSA over the UTF-8 order), the sign type.
        String info = PayUtils.getPayInfo("充值", "账户充值", token);
        String prefix = order + "&sign=\"", suffix = "\"&sign_type=\"RSA\"";
        assertTrue(info, info.startsWith(prefix) && info.endsWith(suffix));
        String sign = URLDecoder.decode(info.substring(prefix.length(), info.length() - suffix.length()), "UTF-8");
        assertTrue(verifies(key, order, sign));
        assertFalse(verifies(key, order.replace("50.5", "60.5"), sign));
        // A key as a server may send it, in lines of 64 characters, signs the same way.
        String wrapped = Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(key.getPrivate().getEncoded());
        assertTrue(verifies(key, "abc", PayUtils.sign("abc", wrapped)));
        // What is not a PKCS#8 RSA key gives no signature.
        assertNull(PayUtils.sign("abc", "bm90IGEga2V5"));
        assertNull(PayUtils.sign("abc", Base64.getEncoder().encodeToString(key.getPublic().getEncoded())));
    }

    @Test
    public void iPayableFlowAfterTheProvidersAnswer() {
        newUser();
        final RechargeActivity screen = launch(RechargeActivity.class);
        // Paid (9000): its text, and the cached balance is read again from the server.
        credit(2000);
        assertEquals(0, LoginUserHelper.getHelper().getUserInfo().money);
        PayTask.setAnswerForTest("resultStatus={9000};memo={};result={success=\"true\"}");
        new ALiPay(screen, "账户充值").pay("充值", 8800);
        waitFor(() -> "支付成功".equals(toast()));
        waitFor(() -> LoginUserHelper.getHelper().getUserInfo().money == 2000);
        // The provider's notification credits the amount asked for, in fen.
        BackendServer.confirmPayment(BackendServer.lastTradeNo());
        assertEquals(10800, serverMoney());
        // Waiting for confirmation (8000) and cancelled (6001): their texts only.
        PayTask.setAnswerForTest("resultStatus={8000};memo={};result={}");
        new ALiPay(screen, "账户充值").pay("充值", 5000);
        waitFor(() -> "支付结果确认中".equals(toast()));
        PayTask.setAnswerForTest("resultStatus={6001};memo={用户取消};result={}");
        new ALiPay(screen, "账户充值").pay("充值", 5000);
        waitFor(() -> "支付取消".equals(toast()));
        assertEquals(10800, serverMoney());
        // A balance that cannot be read again after a payment asks the user to log in again.
        LoginUserHelper.getHelper().getUserInfo().token = "expired";
        new IPayable.PaymementBizHandler().onSuccess();
        waitFor(() -> "重新获取余额失败，请重新登录".equals(toast()));
    }
}

/*
 * Builds the signed order string for an Alipay mobile payment. getOrderInfo joins the token's
 * fields and fixed settings as quoted key="value" pairs. sign makes a SHA1WithRSA signature of
 * exactly that string using the token's PKCS#8 private key. getPayInfo then appends the
 * URL-encoded signature and the sign type.
 */
package com.zalmetec.sunny.module.pay.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class PayUtils {
	private static final String ALGORITHM = "RSA";
	private static final String DEFAULT_CHARSET = "UTF-8";
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	/**
	 * 生成带签名的完整支付参数
	 */
	public static String getPayInfo(String subject, String body,
			AliPayToken token) {
		try {
			String orderInfo = getOrderInfo(subject, body, token);
			System.out.println(orderInfo);
			String encodedSign = URLEncoder.encode(
					sign(orderInfo, token.private_key), DEFAULT_CHARSET);
			// The sign and sign_type pairs are appended after signing, so the signature does not
			// cover them; changing orderInfo after sign would make the signature invalid.
			String payInfo = orderInfo + "&sign=\"" + encodedSign + "\"&"
					+ getSignType();
			System.out.println(payInfo);
			return payInfo;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 使用pkcs8格式私钥进行RSA签名，失败时返回null
	 */
	public static String sign(String content, String privateKey) {
		try {
			// The Base64 key text is decoded into PKCS#8 bytes, and the content is signed as its
			// UTF-8 bytes.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(
					Base64.decode(privateKey));
			PrivateKey key = KeyFactory.getInstance(ALGORITHM)
					.generatePrivate(keySpec);
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(key);
			signature.update(content.getBytes(DEFAULT_CHARSET));
			return Base64.encode(signature.sign());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * 拼接订单参数，金额由分换算为元
	 */
	public static String getOrderInfo(String subject, String body,
			AliPayToken token) {
		String orderInfo = "partner=\"" + token.partner + "\"";
		orderInfo += "&seller_id=\"" + token.seller + "\"";
		orderInfo += "&out_trade_no=\"" + token.tradeNO + "\"";
		orderInfo += "&subject=\"" + subject + "\"";
		orderInfo += "&body=\"" + body + "\"";
		// Money is held in fen and divided as a float, so 1250 becomes "12.5" and 100 becomes
		// "1.0" in the string.
		orderInfo += "&total_fee=\"" + (token.money / 100.0F) + "\"";
		orderInfo += "&notify_url=\"" + token.notifyURL + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		orderInfo += "&return_url=\"m.alipay.com\"";
		return orderInfo;
	}
}

package com.zalmetec.sunny.module.pay.entity;

/**
 * Base64 for the payment signing in PayUtils (no line breaks).
 */
public class Base64 {

	public static byte[] decode(String data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}

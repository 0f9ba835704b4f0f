/*
 * Splits the raw result on semicolons and keeps the text between the braces of the resultStatus
 * and result parts; memo and any other part are ignored.
 */
package com.zalmetec.sunny.module.pay.entity;

/**
 * The result string of the Alipay SDK, "resultStatus={...};memo={...};result={...}".
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String raw) {
		for (String part : raw.split(";")) {
			// resultStatus must be tested before result, because it also starts with "result".
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = getValue(part, "result");
			}
		}
	}

	private String getValue(String part, String key) {
		String prefix = key + "={";
		return part.substring(part.indexOf(prefix) + prefix.length(), part.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}

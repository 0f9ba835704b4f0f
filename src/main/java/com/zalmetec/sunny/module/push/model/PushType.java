package com.zalmetec.sunny.module.push.model;

/**
 * Kinds of custom push messages; the code is the JPush content type the server sends.
 */
public enum PushType {

	STOP_SUCC(1);   //充电桩关闭成功

	private final int code;

	PushType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static PushType fromCode(int code) {
		for (PushType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown push type " + code);
	}
}

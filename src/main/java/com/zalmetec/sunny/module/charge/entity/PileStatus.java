/*
 * Pile status codes: offline -1, free 0, busy 1, each held in a public non-final field.
 */
package com.zalmetec.sunny.module.charge.entity;

public enum PileStatus {
    OFFLINE(-1),
    FREE(0),
    BUSY(1);

    public int code;

    PileStatus(int code) {
        this.code = code;
    }
}

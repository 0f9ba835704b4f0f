/*
 * Mutable holder for a charging session's status. Its numeric readings default to zero, and errors
 * are kept as a code plus text.
 */
package com.zalmetec.sunny.module.charge.entity;

public class ChargeStatus {
    public long gid;
    public int status;
    public int time = 0;
    public int etp = 0;
    public int vt = 0;
    public int et = 0;
    public int degreePrice; //度单价
    public String port;
    public int error;
    public String errorName;
    public String elecError;
}

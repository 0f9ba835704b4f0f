/*
 * One flow record; the adapters show its money fields divided by 100 as 元.
 */
package com.zalmetec.sunny.module.mine.entity;

/**
 * 余额账户的流水
 */
public class AccountFlow {
    public long beforMoney;
    public long costMoney;
    public long createDate;
    //名字
    public  String name;
    //金额
    public  long money;
}

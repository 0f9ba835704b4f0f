/*
 * Pile record bound by PileAdapter; the default status 0 displays as offline.
 */
package com.zalmetec.sunny.module.charge.entity;

public class ChargPile {

    public long Id;
    public long stationId;
    public int orgId;
    public String gid;
    public int type;
    public String name;
    public int hourPrice;
    public int degreePrice;
    public int status = 0;
}

/*
 * Comment record bound by CommentAdapter; starCount is halved for display.
 */
package com.zalmetec.sunny.module.charge.entity;

public class CommentList {

    public long stationId;
    public String orderNumber;
    public String nickName;
    public String headImage;
    public int starCount;
    public long updateDate;
    public String msg;
}

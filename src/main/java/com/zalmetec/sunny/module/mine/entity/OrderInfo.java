/*
 * Holds one charging order. OrderAdapter shows its orderNumber, stationName, createDate as given,
 * photoPath after the photo URL prefix and orderMoney divided by 100.
 */
package com.zalmetec.sunny.module.mine.entity;

public class OrderInfo {
	public String photoPath;
	public String stationId;
	public String orderId;

	/**
	 * 充电桩名字
	 */
	public String pileName;
	
	/**
	 * 充电站地址
	 */
	public String stationAdress;
	
	/**
	 * 充电站名字
	 */
	public String stationName;
	
	/**
	 * 充电时长
	 */
	public String electricizeDuration;
	/**
	 * 充电度数
	 */
	public int electricizeCount;
	/**
	 * 订单编号
	 */
	public String orderNumber ;

	public long etcCreateDate ;
	public long etcEndDate ;
	/**
	 * 金额
	 */
	public int orderMoney;
	
	public String createDate;
}

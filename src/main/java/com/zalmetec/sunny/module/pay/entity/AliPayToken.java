package com.zalmetec.sunny.module.pay.entity;

/**
 * 阿里支付token
 * 
 */
public class AliPayToken {
	public String seller;// 商户账号
	public String tradeNO;// 订单号
	public String partner;// 客户ID
	public String private_key;// 客户私钥
	public String ali_public_key;// 阿里公钥
	public int money;// 支付金额（单位分）
	public String notifyURL;
}

package com.zalmetec.sunny.module.pay.entity;

/**
 * 微信支付token
 * 
 */
public class WechatToken {
	public String appid;//应用ID
	public String mch_id;//商户号
	public String nonce_str;//随机字符串
	public String sign;//签名
	public String prepayid;//预支付交易会话ID
	public String packages;//扩展字段
	public String timestamp;//时间戳
	public String out_trade_no;//商户订单号
	public String userToken;//用户token
}

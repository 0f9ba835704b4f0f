package com.zalmetec.sunny.module.mine.entity;

import android.text.TextUtils;

import java.util.Map;

public class CommonUser  {

	public String address = "" ;
	public boolean isRealName ;
	public String mobile = "";
	public String nickName = "";
	public String sex = "男" ;
	public int area;
	public int city;
	public String decInfo;
	public String headImage;
	public int money;
	public Map<?, ?> org ;
	public String pwd;
	public int powerPackage;
	public int province;
	public String regIp;
	public String status;
	public String token;

	@Override
	public boolean equals(Object o) {
		// Equality looks only at address, sex and nickName; token, mobile, money and every other
		// field are ignored. A null field equals only null.
		if (!(o instanceof CommonUser)) {
			return false;
		}
		CommonUser user = (CommonUser) o ;
		return TextUtils.equals(this.address, user.address) && TextUtils.equals(this.sex, user.sex) && TextUtils.equals(this.nickName, user.nickName) ;
	}

	@Override
	public int hashCode() {
		return (address + "|" + sex + "|" + nickName).hashCode();
	}
}

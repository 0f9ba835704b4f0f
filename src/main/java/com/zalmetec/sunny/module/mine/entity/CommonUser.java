package com.zalmetec.sunny.module.mine.entity;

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
		// field are ignored.
		CommonUser user = (CommonUser) o ;
		return this.address.equals(user.address) && this.sex.equals(user.sex) && this.nickName.equals(user.nickName) ;
	}
}

/*
 * Public-field data holder for one carousel advertisement, with no behaviour of its own.
 */
package com.zalmetec.sunny.module.main.entity;

/**
 * 广告轮播实体
 */
public class BannerItem {
	
	public String title;
	public String thumImage;
	public String indexImage= "";
	public String content;
	public int orgId;
	public int clickCount;
	public int isindex;
}

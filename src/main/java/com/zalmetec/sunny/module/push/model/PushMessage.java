/*
 * Plain holder for one custom push message, filled by PushMessageReceiver and handed to listeners
 * through PushDispatcher. Only type and extra have getters; title, content, the two times in epoch
 * milliseconds and the read flag are only set here.
 */
package com.zalmetec.sunny.module.push.model;

public class PushMessage {

	private Integer type;
	private String title;
	private String content;
	private String extra;
	private Long createTime;
	private Long expireTime;
	private Boolean read;
	
	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public void setExpireTime(Long expireTime) {
		this.expireTime = expireTime;
	}

	public void setRead(Boolean read) {
		this.read = read;
	}

}

/*
 * Callback that PushDispatcher invokes for each message whose type the listener registered for.
 */
package com.zalmetec.sunny.module.push.model;

/**
 * 推送监听类
 */
public interface PushListener {

	public abstract void onPush(PushType pushType, PushMessage message);
}

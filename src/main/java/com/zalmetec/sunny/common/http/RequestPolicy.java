package com.zalmetec.sunny.common.http;

/**
 * Options of one request. getDefaultPolicy returns a new object each time, so the setters only
 * change the request they are used for.
 */
public class RequestPolicy {

    int retryTime = 0;          //网络失败后的重试次数
    int expireMinutes = 0;      //成功结果的缓存分钟数, 0 为不缓存
    boolean forceUpdate = false;//忽略缓存
    boolean dataOnly = true;    //只有 code 为 0 的结果才交给 onSuccess

    public static RequestPolicy getDefaultPolicy() {
        return new RequestPolicy();
    }

    public RequestPolicy setRetryTime(int retryTime) {
        this.retryTime = retryTime;
        return this;
    }

    public RequestPolicy setExpireMinutes(int expireMinutes) {
        this.expireMinutes = expireMinutes;
        return this;
    }

    public RequestPolicy forceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        return this;
    }

    /**
     * With false every reply the server sends goes to onSuccess, also one with an error code, so
     * the handler can show its "msg".
     */
    public RequestPolicy setDataOnly(boolean dataOnly) {
        this.dataOnly = dataOnly;
        return this;
    }
}

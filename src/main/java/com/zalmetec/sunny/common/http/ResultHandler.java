package com.zalmetec.sunny.common.http;

/**
 * Callbacks of one request made through HttpConnection, all called on the main thread:
 * onStart, then onProcess (downloads only), then onSuccess or onFailure, then always onFinish.
 */
public abstract class ResultHandler {

    protected void onStart() {
    }

    /**
     * Download progress in bytes; total is -1 when the server gives no length.
     */
    protected void onProcess(long current, long total) {
    }

    /**
     * @param response the whole reply text ({"code", "msg", "head", "body"}); for a download the
     *                 path of the saved file
     */
    protected void onSuccess(String response) {
    }

    /**
     * @param message text to show to the user: the server's "msg", or a network error text
     */
    protected void onFailure(String message) {
    }

    protected void onFinish() {
    }
}

// Stand-in for the Alipay SDK's PayTask (not the real library). Alipay is billing and
// is not rebuilt: pay answers "not paid" (resultStatus 6001) unless a test sets an answer with setAnswerForTest.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String NOT_PAID = "resultStatus={6001};result={};memo={用户取消}";
    private static String answer;

    public PayTask(Activity activity) {
    }

    /** The result string resultStatus={..};result={..};memo={..}. */
    public String pay(String orderInfo) {
        return answer != null ? answer : NOT_PAID;
    }

    public boolean checkAccountIfExist() {
        return false;
    }

    /** For tests only: the result string pay returns from now on; null restores the not-paid answer. */
    public static void setAnswerForTest(String result) {
        answer = result;
    }
}

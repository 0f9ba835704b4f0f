// Stand-in for the WeChat SDK's WXAPIFactory (not the real library). WeChat pay is
// billing and is not rebuilt: the app is absent (not installed, sendReq fails, handleIntent delivers nothing)
// unless a test sets an answer with setAnswerForTest.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {
    private static BaseResp answer;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return answer != null;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return answer != null;
            }

            @Override
            public boolean isWXAppInstalled() {
                return answer != null;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return answer != null;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (answer == null) {
                    return false;
                }
                handler.onResp(answer);
                return true;
            }
        };
    }

    /**
     * For tests only: with a response set, WeChat counts as installed and every handleIntent hands that
     * response to its handler; null makes WeChat absent again.
     */
    public static void setAnswerForTest(BaseResp resp) {
        answer = resp;
    }
}

// Stand-in for the WeChat SDK's WXAPIFactory under its obfuscated name (not the real library). WeChat pay is
// billing and is not rebuilt: the app is absent (not installed, sendReq fails, handleIntent delivers nothing)
// unless a test sets an answer with setAnswerForTest.
package com.f.a.b.g;

import android.content.Context;
import android.content.Intent;

public class c {
    private static com.f.a.b.d.b answer;

    /** createWXAPI(context, appId). */
    public static a_2 a(Context context, String appId) {
        return new a_2() {
            @Override
            public boolean a(String appId) {
                return answer != null;
            }

            @Override
            public boolean a(com.f.a.b.d.a_2 req) {
                return answer != null;
            }

            @Override
            public boolean a() {
                return answer != null;
            }

            @Override
            public boolean b() {
                return answer != null;
            }

            @Override
            public boolean a(Intent intent, b handler) {
                if (answer == null) {
                    return false;
                }
                handler.a(answer);
                return true;
            }
        };
    }

    /**
     * For tests only: with a response set, WeChat counts as installed and every handleIntent hands that
     * response to its handler; null makes WeChat absent again.
     */
    public static void setAnswerForTest(com.f.a.b.d.b resp) {
        answer = resp;
    }
}

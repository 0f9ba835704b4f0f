// Stand-in for ZXing's Result under its obfuscated name (not the real library); hands on to zxing core 3.5.4.
package com.google.a;

import com.google.zxing.Result;

public class l {
    private final Result result;

    public l(Result result) {
        this.result = result;
    }

    /** getText(). */
    public String a() {
        return result.getText();
    }
}

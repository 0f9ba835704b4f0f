// Stand-in for fastjson's JSON under its obfuscated name (not the real library); hands on to com.alibaba.fastjson 1.2.83.
package com.a.a;

import com.alibaba.fastjson.JSON;

public class a_2 {

    /** JSON.parseObject(text); null for null or empty text. */
    public static e b(String text) {
        return e.b(text);
    }

    /** JSON.parseObject(text, clazz). */
    public static <T> T a(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }
}

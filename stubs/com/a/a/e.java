// Stand-in for fastjson's JSONObject under its obfuscated name (not the real library); hands on to com.alibaba.fastjson 1.2.83.
package com.a.a;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

public class e extends JSONObject {

    public e() {
        super();
    }

    e(Map<String, Object> map) {
        super(map);
    }

    /** put(key, value), returning this object. */
    public e a(String key, Object value) {
        put(key, value);
        return this;
    }

    /** getString(key). */
    public String f(String key) {
        return getString(key);
    }

    /** getInteger(key). */
    public Integer d(String key) {
        return getInteger(key);
    }

    /** getIntValue(key). */
    public int e(String key) {
        return getIntValue(key);
    }

    /** JSON.parseObject(text, clazz). */
    public static <T> T a(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    /** JSON.parseObject(text); null for null or empty text. */
    public static e b(String text) {
        JSONObject object = JSON.parseObject(text);
        return object == null ? null : new e(object.getInnerMap());
    }

    /** JSON.parseArray(text, clazz). */
    public static <T> List<T> b(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }
}

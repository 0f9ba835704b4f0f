// Stand-in for the com.json.core JSON helper's JsonParser (not the real library); hands on to fastjson 1.2.83.
package com.json.core;

import com.alibaba.fastjson.JSON;

public class JsonParser {

    public static <T> T parse(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}

// Stand-in for the com.json.core JSON helper's JsonParams (not the real library); a fastjson 1.2.83 JSONObject.
package com.json.core;

import com.alibaba.fastjson.JSONObject;

public class JsonParams extends JSONObject {
}

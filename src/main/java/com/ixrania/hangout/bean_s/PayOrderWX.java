package com.ixrania.hangout.bean_s;

import com.alibaba.fastjson.JSONObject;

/**
 * A created order; payInfo holds the WeChat pay parameters.
 */
public class PayOrderWX {
    public JSONObject payInfo;
}

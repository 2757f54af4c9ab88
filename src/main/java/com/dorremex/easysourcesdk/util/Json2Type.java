/*
 * Parses JSON into a BaseObjectBean with a payload of the given class, and returns it only when
 * its status is 10001.
 */
package com.dorremex.easysourcesdk.util;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dorremex.easysourcesdk.model.base.BaseObjectBean;

public class Json2Type{
    public static <T> BaseObjectBean<T> toObject(String jsonString, Class<T> type) {
        BaseObjectBean<T> o = JSONObject.parseObject(jsonString,new TypeReference<BaseObjectBean<T>>(type) {}.getType());
        if (o.getStatus() == 10001) {
            return o;
        } else {
            // Any other status ends in a NullPointerException whose message is "null".
            throw new NullPointerException("null");
        }
    }
}

// Stand-in for the host SDK, which can't be had. Written only from the plug-in's calls.
package com.ztgame.mobileappsdk.common;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 插件发给游戏的一条消息: 错误码 + 若干键值 + 可选的 JSON 对象.
 */
public class ZTMessage {

    /** 消息号, 由 IZTLibBase.sendMessage 填写. */
    public int what;
    public int errcode;

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private JSONObject json_obj;

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void setJson_obj(JSONObject json) {
        this.json_obj = json;
    }

    public JSONObject getJson_obj() {
        return json_obj;
    }

    @Override
    public String toString() {
        return "ZTMessage{what=" + what + ", errcode=" + errcode + ", values=" + values
                + ", json_obj=" + json_obj + "}";
    }
}

// Stand-in for the host SDK, which can't be had. Written only from the plug-in's calls.
package com.ztgame.mobileappsdk.http;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数, 按放入顺序保存. null 值按空串发送.
 */
public class RequestParams {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        if (key == null) {
            return;
        }
        params.put(key, value == null ? "" : value);
    }

    Map<String, String> getParams() {
        return Collections.unmodifiableMap(params);
    }

    @Override
    public String toString() {
        return params.toString();
    }
}

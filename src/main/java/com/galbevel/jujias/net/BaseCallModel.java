/*
 * Generic envelope pairing a numeric response code with typed business data.
 */
package com.galbevel.jujias.net;

public class BaseCallModel<T> {

    // 响应码
    public int errno;

    /**
     * 业务数据请求成功后，返回的业务json字符串里的data数据
     */
    public T data;

}

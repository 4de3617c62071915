package com.galbevel.jujias.api;

/**
 * 登录转换结果
 * Read by Gson from the login-convert reply; an empty one stands for a failed conversion.
 */
public class ConvertAccountBean {

    public String token;
    public String sign;
    public Entity entity;

    public static class Entity {
        public String account;
        public String openid;
    }

    @Override
    public String toString() {
        return "ConvertAccountBean{" +
                "account='" + (entity != null ? entity.account : null) + '\'' +
                ", openid='" + (entity != null ? entity.openid : null) + '\'' +
                ", sign=" + (sign != null ? "***" : "null") +
                ", token=" + (token != null ? "***" : "null") +
                '}';
    }
}

// Stand-in for the host SDK, which can't be had. Written only from the plug-in's calls.
package com.ztgame.mobileappsdk.common;

/**
 * 默认推广员 id, 取自游戏配置 "config.promoter_id".
 */
public class ZTPromoterUtils {

    private static final ZTPromoterUtils sInstance = new ZTPromoterUtils();
    private static String sPromoterId;

    public static ZTPromoterUtils getInstance() {
        return sInstance;
    }

    public static void init() {
        sPromoterId = IZTLibBase.getUserInfo().get("config.promoter_id");
    }

    public static String getPromoterId() {
        return sPromoterId;
    }
}

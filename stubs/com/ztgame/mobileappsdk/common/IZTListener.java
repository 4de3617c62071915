// Stand-in for the host SDK, which can't be had. Written only from the plug-in's calls.
package com.ztgame.mobileappsdk.common;

/**
 * 游戏注册给宿主的回调, 每条消息在主线程送达.
 */
public interface IZTListener {

    void onFinished(int what, ZTMessage message);
}

// Stand-in for the host SDK, which can't be had. Written only from the plug-in's calls.
package com.ztgame.mobileappsdk.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道插件的基类. 宿主用 createInstance 按类名加载插件, 游戏之后通过 getInstance() 调用它.
 */
public class IZTLibBase {

    private static final String TAG = "IZTLibBase";

    private static IZTLibBase sInstance;
    private static final UserInfo sUserInfo = new UserInfo();

    protected Activity mActivity;

    private IZTListener mListener;
    private volatile boolean mLogined = false;
    private final Handler mBaseHandler = new Handler(Looper.getMainLooper());

    /**
     * 按类名加载插件 (无参构造), 绑定游戏的 Activity, 并作为唯一实例保存.
     */
    public static IZTLibBase createInstance(Activity game, String pluginClassName) {
        IZTLibBase plugin;
        try {
            Class<?> clazz = Class.forName(pluginClassName);
            plugin = (IZTLibBase) clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot load plug-in " + pluginClassName, e);
        }
        plugin.mActivity = game;
        sInstance = plugin;
        ZTGiantCommonUtils.ZTLog.i(TAG, "plug-in created: " + pluginClassName);
        return plugin;
    }

    public static IZTLibBase getInstance() {
        return sInstance;
    }

    public static UserInfo getUserInfo() {
        return sUserInfo;
    }

    public Context getContext() {
        return mActivity;
    }

    public boolean isLogined() {
        return mLogined;
    }

    public Handler getBaseHandler() {
        return mBaseHandler;
    }

    /**
     * 把消息交给游戏. 登录状态在这里同步更新: 1 且 errcode 为 0 表示已登录, 7 表示已注销.
     * 回调本身投递到主线程.
     */
    public void sendMessage(final int what, final ZTMessage msg) {
        if (what == 1 && msg != null && msg.errcode == 0) {
            mLogined = true;
        } else if (what == 7) {
            mLogined = false;
        }
        if (msg != null) {
            msg.what = what;
        }
        ZTGiantCommonUtils.ZTLog.i(TAG, "sendMessage " + what + ": " + msg);
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                IZTListener listener = mListener;
                if (listener == null) {
                    ZTGiantCommonUtils.ZTLog.e(TAG, "no listener, message " + what + " dropped");
                    return;
                }
                listener.onFinished(what, msg);
            }
        });
    }

    //-------------------- 游戏调用的接口, 插件覆盖 --------------------

    public void initZTGame(String gameId, String appName, boolean isLandScape, IZTListener listener) {
        ZTGiantCommonUtils.ZTLog.i(TAG, "initZTGame gameId=" + gameId + " appName=" + appName
                + " isLandScape=" + isLandScape);
        mListener = listener;
        sUserInfo.set("game_id", gameId);
        sUserInfo.set("app_name", appName);
    }

    public void loginZTGame(String zoneId, String zoneName, boolean isAutoLogin) {
        ZTGiantCommonUtils.ZTLog.i(TAG, "loginZTGame zoneId=" + zoneId + " zoneName=" + zoneName
                + " isAutoLogin=" + isAutoLogin);
        sUserInfo.set("zoneId", zoneId);
        sUserInfo.set("zoneName", zoneName);
    }

    public void switchAccountZTGame() {
        ZTGiantCommonUtils.ZTLog.i(TAG, "switchAccountZTGame");
    }

    public void logoutZtgame() {
        ZTGiantCommonUtils.ZTLog.i(TAG, "logoutZtgame");
    }

    public void enterCenterZTGame() {
        ZTGiantCommonUtils.ZTLog.i(TAG, "enterCenterZTGame");
    }

    public void toolBarZTGame() {
        ZTGiantCommonUtils.ZTLog.i(TAG, "toolBarZTGame");
    }

    public void hideToolBar() {
        ZTGiantCommonUtils.ZTLog.i(TAG, "hideToolBar");
    }

    public void quitZTGame() {
        ZTGiantCommonUtils.ZTLog.i(TAG, "quitZTGame");
    }

    public void onResumeZTGame() {
        ZTGiantCommonUtils.ZTLog.i(TAG, "onResumeZTGame");
    }

    public void onPauseZTGame() {
        ZTGiantCommonUtils.ZTLog.i(TAG, "onPauseZTGame");
    }

    public void destroyZTGame() {
        ZTGiantCommonUtils.ZTLog.i(TAG, "destroyZTGame");
    }

    public boolean payZTGame(ZTPayInfo payInfo) {
        ZTGiantCommonUtils.ZTLog.i(TAG, "payZTGame: not supported by the base");
        return false;
    }

    public int getPlatform() {
        ZTGiantCommonUtils.ZTLog.i(TAG, "getPlatform");
        return 0;
    }

    public String getAdapter() {
        ZTGiantCommonUtils.ZTLog.i(TAG, "getAdapter");
        return "";
    }

    public String getChannelSDKVersion() {
        ZTGiantCommonUtils.ZTLog.i(TAG, "getChannelSDKVersion");
        return "";
    }

    /**
     * 宿主与插件共用的用户信息/配置表, 值可以为 null.
     */
    public static class UserInfo {

        private final Map<String, String> values = new HashMap<String, String>();

        public synchronized String get(String key) {
            return values.get(key);
        }

        public synchronized void set(String key, String value) {
            values.put(key, value);
        }
    }
}

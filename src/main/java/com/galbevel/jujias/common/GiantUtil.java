/*
 * Static helpers for an Android login SDK: screen metrics and resource-id lookup, device
 * identifiers, toasts and alerts shown on the UI thread, input checks, and handling of login
 * results. A login response goes from loginSuccessData or loginAutoOrSwitchData into
 * saveLoginAccountInfo. That method writes the account to the database, the account file and
 * shared preferences, and clears the logout flag; the caller then reports to GiantSdkApi and
 * finishes the activity with result code 1. getDeviceId falls back to getUUID, which keeps a
 * random UUID in shared preferences and on the SD card. The only mutable static state is
 * lastClickTime, used by isFastDoubleClick.
 */
package com.galbevel.jujias.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.galbevel.jujias.api.GiantSdkApi;
import com.galbevel.jujias.mvpBean.AccountBean;
import com.galbevel.jujias.sqlDb.DBManager;
import com.galbevel.jujias.ui.GiantWebviewActivity;
import com.google.gson.Gson;
import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.ZTGiantCommonUtils;
import com.ztgame.mobileappsdk.common.ZTGiantTools;
import com.ztgame.mobileappsdk.sdk.Md5Util;

import java.lang.reflect.Method;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GiantUtil {

    // 上一次点击按钮时的系统时间
    private static long lastClickTime;

    /**
     * Width in pixels from the application context's display metrics, not from any one activity's
     * resources.
     */
    public static int getDisplayMetricsWidthPixels(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getDisplayMetricsHightPixels(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 获取指定dimen资源的id
     *
     * @param name    xml dimen 属性名称
     */
    public static int getDimenById(Context context, String name) {
        // Looks the name up only in the app's own package and returns 0 when no dimen of that name
        // exists.
        return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }


    /**
     * 获取设备的唯一标识码<设备码>
     */
    public static String getOnlyDeviceId(Context mCtx) {
        TelephonyManager tm = (TelephonyManager) mCtx.getSystemService(Context.TELEPHONY_SERVICE);

        String tmDevice, tmSerial, androidId, serialnum = null;
        // Each value is concatenated onto "" so a null from the system becomes the text "null"
        // instead of breaking the joined string below.
        tmDevice = "" + tm.getDeviceId();
        String imsistr = "" + tm.getSubscriberId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(mCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // android.os.SystemProperties is reached by reflection; get(key, default) returns
            // "unknown" when ro.serialno is unset. If reflection throws, serialnum stays null and
            // enters the joined string as "null".
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            serialnum = "" + get.invoke(c, "ro.serialno", "unknown");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The five values are joined with '|' in a fixed order, and the MD5 of this string is the
        // returned id. Changing the order, the separator or any source changes the id produced for
        // every device.
        String deviceUuid = imsistr + "|" + tmDevice + "|" + tmSerial + "|" + androidId + "|" + serialnum;
        String uniqueId = null;
        try {
            uniqueId = Md5Util.strMD5(deviceUuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when hashing throws.
        return uniqueId;
    }

    /**
     * 查找当前设备标识信息
     */
    public static String getDeviceId(Context context) {
        // Tries the sources in order and returns the first non-empty one: IMEI, then Wi-Fi MAC,
        // then SIM serial, then the UUID kept by getUUID.
        StringBuilder deviceId = new StringBuilder();
        try {
            // IMEI（imei）
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                deviceId.append(imei);
                return deviceId.toString();
            }

            // MAC地址（mac）
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String wifiMac = info.getMacAddress();
            if (!TextUtils.isEmpty(wifiMac)) {
                deviceId.append(wifiMac);
                return deviceId.toString();
            }

            // 序列号（sn）
            String sn = tm.getSimSerialNumber();
            if (!TextUtils.isEmpty(sn)) {
                deviceId.append(sn);
                return deviceId.toString();
            }

            // 如果上面都没有， 则生成一个id：随机码
            String uuid = getUUID(context);
            if (!TextUtils.isEmpty(uuid)) {
                deviceId.append(uuid);
                return deviceId.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the lookups yields the fixed all-zero fallback. If every source
            // is empty and nothing throws, the empty string is returned.
            deviceId.append("000000000000000");
        }

        return deviceId.toString();
    }

    // 全局变量
    public static final String uuidFileName = "uuid.txt";
    /**
     * The file read and written is UUIDPATH + uuidFileName, that is /giant/uuid/uuid.txt, passed
     * to the SD-card helpers.
     */
    public static final String UUIDPATH = "/giant/uuid/";

    /**
     * 得到全局唯一UUID
     */
    public static String getUUID(Context context) {
        // Lookup order is shared preferences, then the SD-card file, then a new random UUID. A new
        // UUID is written to both stores. A value found on the SD card is returned but not copied
        // into preferences, so later calls read the file again.
        String uuid = GiantSharedPrefs.getString(context, "UUID");
        try {
            // sp文件中读取uuid
            if (TextUtils.isEmpty(uuid)) {
                // sdcard中读取uuid
                uuid = ZTGiantTools.readFromSDCard(UUIDPATH + uuidFileName);
                if (TextUtils.isEmpty(uuid)) {
                    // 本地生成uuid
                    uuid = UUID.randomUUID().toString();

                    // 保存到sdcard
                    ZTGiantTools.writeTOSDCard(UUIDPATH, uuidFileName, uuid);

                    // 保存到sp文件
                    GiantSharedPrefs.putPair(context, "UUID", uuid);
                }
            }
            return uuid;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading, generating or writing returns the same fallback string
            // that getDeviceId uses.
            return "000000000000000";
        }

    }


    /**
     * Returns false and toasts erroTip when text is null or empty. Otherwise it returns true and
     * shows nothing.
     */
    public static Boolean validateToast(final Activity mActivity, String text, final String erroTip) {
        if (TextUtils.isEmpty(text)) {
            showShort(mActivity, erroTip);
            return false;
        }
        return true;
    }

    /**
     * Same check as validateToast, but the error is shown in the alert dialog from
     * showDialogAlert.
     */
    public static Boolean validateAlert(final Activity mActivity, String text, final String erroTip) {
        if (TextUtils.isEmpty(text)) {
            showDialogAlert(mActivity, "提示", erroTip);
            return false;
        }
        return true;
    }

    /**
     * Posts the toast to the UI thread, so callers may invoke this from any thread. A null
     * activity is only logged and nothing is shown.
     */
    public static void showShort(final Activity activity, final String message) {
        if (activity == null) {
            Log.w("exception", "activity is null 线程id：" + Thread.currentThread().getId());
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showDialogAlert(final Activity activity, final String title, final String content) {
        if (activity == null) {
            Log.w("exception", "activity is null 线程id：" + Thread.currentThread().getId());
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setMessage(content);
                // The button's listener is empty, so pressing it just dismisses the dialog.
                // Because setCancelable(false) below blocks back-press and outside touches, this
                // button is the only way to close it.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setCancelable(false);
                builder.create();
                builder.show();
            }
        });
    }

    /**
     * 给图片设置颜色（兼容版本）
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // wrap lets setTintList work across platform versions. Callers must use the returned
        // drawable, not the one passed in.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }


    /**
     * 验证手机格式
     *
     * @param mobile
     */
    public static boolean checkPhoneNum(String mobile) {
        // 第1位为1，第2位为3、4、5、7、8之一，后接9位数字
        String telRegex = "[1][34578]\\d{9}";
        // Example: 13812345678 matches (11 digits, 1 then 3). 12812345678 fails on the second
        // digit. Because matches needs the whole string to fit, any length other than 11 fails.
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        return mobile.matches(telRegex);
    }


    public static String replaceUrlUID(String oldUrl ,String uid ) {

        // Replaces every occurrence of {:uid}. The URL is returned unchanged when it is empty,
        // lacks the placeholder, or uid is empty.
        if (!TextUtils.isEmpty(oldUrl) && oldUrl.contains("{:uid}") && !TextUtils.isEmpty(uid)) {
            String newUrl = oldUrl.replace("{:uid}",uid+"" );
            ZTGiantCommonUtils.ZTLog.d("replaceURLStr","url =  "+ newUrl);
            return newUrl;
        }
        return oldUrl;

    }

    /**
     * 登陆数据转换
     *
     * @param context
     * @param jsonObject
     * @param auth
     * @param manager
     */
    public static void loginSuccessData(Activity context, JSONObject jsonObject, String auth, DBManager manager) {
        try {
            Gson gson = new Gson();
            // A missing "account" key throws JSONException, which is only printed: no callback is
            // sent and the activity stays open.
            AccountBean mAccInfo = gson.fromJson(jsonObject.get("account").toString(), AccountBean.class);
            mAccInfo.setToken(jsonObject.optString("token"));
            mAccInfo.setAuthCode(auth);
            GiantUtil.saveLoginAccountInfo(context, mAccInfo, manager);
            GiantSdkApi.onLoginComplete(GiantSdkApi.GiantApiStatus.LOGIN_SUCCESS, mAccInfo);
            // Result code 1 goes back to the activity that started this page.
            GiantUtil.closeAcPageForResult(context, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 自动登陆和切换登陆数据转换
     *
     * @param context
     * @param jsonObject
     * @param auth
     * @param manager
     */
    public static void loginAutoOrSwitchData(Activity context, JSONObject jsonObject, String auth, DBManager manager) {
        try {
            Gson gson = new Gson();
            AccountBean mAccInfo = gson.fromJson(jsonObject.get("account").toString(), AccountBean.class);
            mAccInfo.setToken(jsonObject.optString("token"));
            mAccInfo.setAuthCode(auth);
            // Read before saveLoginAccountInfo clears the flag.
            boolean isLogout = GiantSharedPrefs.getBoolean(context, GiantConsts.GIANT_USER_IS_LOGOUT);
            GiantUtil.saveLoginAccountInfo(context, mAccInfo, manager);
            if (IZTLibBase.getInstance().isLogined() && !isLogout) {
                GiantSdkApi.onLoginComplete(GiantSdkApi.GiantApiStatus.LOGIN_SUCCESS, mAccInfo);
            } else {
                // A switch is reported when the SDK is not logged in or the logout flag is set.
                GiantSdkApi.onSwitchComplete(GiantSdkApi.GiantApiStatus.SWITCH_LOGIN_SUCCESS, mAccInfo);
            }
            // Runs for both the login and the switch branch.
            GiantUtil.closeAcPageForResult(context, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存登录账户数据
     */
    public static void saveLoginAccountInfo(Context context, AccountBean bean, DBManager dbManager) {
        ZTGiantCommonUtils.ZTLog.d("saveLoginAccountInfo", "bean : " + bean.toString());
        ContentValues cv = new ContentValues();
        cv.put("uid", bean.getUid());
        cv.put("viewName", bean.getView_name());
        cv.put("mobile", bean.getMobile());
        cv.put("referer", bean.getReferer());
        cv.put("flag", bean.getFlag());
        // authCode is left out of the values when empty, while every other field is always put.
        if (!TextUtils.isEmpty(bean.getAuthCode())) {
            cv.put("authCode", bean.getAuthCode());
        }
        cv.put("loginType", bean.getType());

        // A null manager means the caller holds none; isOwnDB records that one is created here.
        boolean isOwnDB = dbManager == null;
        if (isOwnDB) {
            ZTGiantCommonUtils.ZTLog.d("saveLoginAccountInfo", "db is null , create a new db ...");
            // A manager created here is closed by this method once used.
            dbManager = new DBManager(context);
        }
        dbManager.insterOrUpdate(cv, bean);
        // 更新文件数据
        GiantAccountUtil.readDBDateToFile(context, dbManager);
        // readDBDateToFile runs before this close, so it still uses an open manager.
        if (isOwnDB) {
            dbManager.close();
        }
        // 保存账号信息到SP
        GiantUtil.saveAccountIntoSP(context, bean);
        // 保存登录数据需要清除手动退出标识
        GiantSharedPrefs.putPair(context, GiantConsts.GIANT_USER_IS_LOGOUT, false);
    }

    /**
     * The result is set before finish so it reaches the launching activity.
     */
    public static void closeAcPageForResult(Activity activity, int success) {
        activity.setResult(success);
        activity.finish();
    }

    /**
     * 判断是否快速双击，毫秒级别（连续点击）
     */
    public static boolean isFastDoubleClick() {
        // One timestamp is shared by all callers, so a click on one button can block another.
        // Example: clicks at 5000 and 5600 ms give timeD 600, so the second returns true and
        // lastClickTime stays 5000. A click at 6100 gives 1100 and is accepted. Because rejected
        // clicks do not move lastClickTime, steady fast clicking is accepted about once a second.
        // A timeD of 0 or below counts as not fast.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            ZTGiantCommonUtils.ZTLog.d("主人，慢点儿敲......");
            return true;
        }

        lastClickTime = time;
        return false;
    }

    /**
     * Opens a DBManager only to count the stored accounts, then closes it. Returns 0 for a null
     * activity.
     */
    public static int getAccountCount(Activity mActivity) {
        if (mActivity != null) {
            DBManager dbManager = new DBManager(mActivity);
            int count = dbManager.queryAll().size();
            dbManager.close();
            dbManager = null;
            return count;
        }
        return 0;
    }

    /**
     * Uses request code 1; the result comes back to this activity's onActivityResult.
     */
    public static void gotoWebviewAc(Activity activity, String account, int type) {
        Intent mIntent = new Intent(activity, GiantWebviewActivity.class);
        mIntent.putExtra(GiantConsts.WebViewUrl.WEB_ACCOUNT, account);
        mIntent.putExtra(GiantConsts.WebViewUrl.WEB_TYPE, type);
        activity.startActivityForResult(mIntent, 1);
    }

    /**
     * Stores uid, view name and mobile, and stores the account type under the level key.
     * saveAccountIntoSPNull writes the empty counterparts, with -1 for the level.
     */
    public static void saveAccountIntoSP(Context context, AccountBean bean) {
        GiantSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_UID, bean.getUid());
        GiantSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_LEVEL, bean.getType());
        GiantSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME, bean.getView_name());
        GiantSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_MOBILE, bean.getMobile());
    }

    public static void saveAccountIntoSPNull(Context context) {
        GiantSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_UID, "");
        GiantSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_LEVEL, -1);
        GiantSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME, "");
        GiantSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_MOBILE, "");
    }


    /**
     * Unlike showShort, this does not switch threads, so it must be called on a thread with a
     * Looper, normally the UI thread.
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Like getDimenById, returns 0 when the name is not found in the app's package.
     */
    public static int getStyleableId(Context context, String styleableName) {
        return context.getResources().getIdentifier(styleableName, "styleable", context.getPackageName());
    }

    public static int getAttrId(Context context, String attrName) {
        return context.getResources().getIdentifier(attrName, "attr", context.getPackageName());
    }


    /**
     * Names of 4 or more characters are masked as the first 3 characters, "****" and the last 2.
     * For example "abcdefgh" gives "abc****gh", and "abcd" gives "abc****cd", where the shown
     * parts overlap. Shorter names are shown in full. An empty name gives only the fixed prompt
     * text.
     */
    public static String getVerificationInfo(String viewName) {

        StringBuilder sb = new StringBuilder();
        String middleStr = "登录已超时，请重新验证";
        if (!TextUtils.isEmpty(viewName)) {
            sb.append("账号 : ");
            if (viewName.length() >= 4) {
                sb.append(viewName.substring(0,3)).append("****").append(viewName.substring(viewName.length() -2)).append(middleStr);
            }else {
                sb.append(viewName).append(middleStr);
            }
        }else {
            sb.append(middleStr);
        }

        return sb.toString();
    }

    /**
     * Same masking as getVerificationInfo, without the prefix or prompt. Null or empty input
     * returns a fixed default-account label.
     */
    public static String getFormatString(String str) {

        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(str)) {
            if (str.length() >= 4) {
                sb.append(str.substring(0,3)).append("****").append(str.substring(str.length() -2));
            }else {
                sb.append(str);
            }
        }else {
            sb.append("默认账号");
        }

        return sb.toString();
    }
}

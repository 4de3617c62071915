/*
 * Builds the header maps sent with requests. Both builders add Accept, X-GAME-ID (taken from the
 * user info's game_id) and X-Client-Info. X-Client-Info is a hand-assembled JSON string made of
 * the SDK version, device id, OS release, a filtered model name and the MAC. requestHeaderAuth
 * differs only in adding Authentication.
 */
package com.galbevel.jujias.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.plugin.ZTLibGiant;
import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.ZTDeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GiantRequest {
    /**
     * Read once when the class loads.
     */
    private static String MOBILE_TYPE = Build.VERSION.RELEASE;

    public static Map<String, Object> requestHeaderAuth(String auth) {
        Map<String, Object> headsMap = new HashMap<>();
        headsMap.put("X-Client-Info", getClientInfo());
        headsMap.put("Accept", "application/json");
        headsMap.put("X-GAME-ID", IZTLibBase.getUserInfo().get("game_id"));
        // A null or empty token leaves the Authentication header out entirely.
        if(!TextUtils.isEmpty(auth)){
            headsMap.put("Authentication", auth);
        }
        return headsMap;
    }

    public static Map<String, Object> requestHeader() {
        Map<String, Object> headsMap = new HashMap<>();
        headsMap.put("X-Client-Info", getClientInfo());
        headsMap.put("Accept", "application/json");
        headsMap.put("X-GAME-ID", IZTLibBase.getUserInfo().get("game_id"));
        return headsMap;
    }

    private static String getClientInfo(){

        // The string is concatenated directly, without a JSON library, so the model name is
        // filtered first to keep quotes and symbols out of it. The result looks like
        // {"sdk_version" : "…", "device_udid" : "…",  "os_version" : "android/…",  "device_type" :
        // "…","mac":"…"}.
        return new StringBuilder().append("{\"sdk_version\" : ").append("\"").append(ZTLibGiant.getInstance().getChannelSDKVersion())
                .append("\"").append(", ").append("\"device_udid\" : ").append("\"")
                .append(getDeviceUid()).append("\",").append("  ")
                .append("\"os_version\" : ").append("\"android/").append(MOBILE_TYPE)
                .append("\", ").append(" \"device_type\" : ").append("\"")
                .append(getDeviceType()).append("\",")
                .append("\"mac\":\"")
                .append(ZTDeviceInfo.getInstance().getAppMac()).append("\"}")
                .toString();
    }

    private static String getDeviceUid() {
        // This value is returned when no context is available or the id lookup throws.
        String deviceUid = "000000000000000";
        try {
            Context context = IZTLibBase.getInstance().getContext();
            if (context != null) {
                deviceUid = GiantUtil.getDeviceId(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceUid;
    }

    private static String getDeviceType(){
        String mobileModel = android.os.Build.MODEL;
        try {

            // A null or empty model gives an empty device_type.
            if (TextUtils.isEmpty(mobileModel)) {
                return "";
            } else {

                // Each symbol is dropped alone; letters, digits, _, CJK and spaces stay.
                String regEx= "[^a-zA-Z0-9_\\u4e00-\\u9fa5\\s]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(mobileModel);
                // For example, "SM-G9600 (Pro)" becomes "SMG9600 Pro", because "-", "(" and ")"
                // are each removed.
                mobileModel =  m.replaceAll("").trim();

                // escape non-printable ASCII characters as \\uXXXX
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i <mobileModel.length(); i++) {
                    char c = mobileModel.charAt(i);
                    if (c > 31 && c < 127) {
                        stringBuilder.append(c);
                    } else {
                        stringBuilder.append(String.format("\\u%04x", (int) c));
                    }
                }

                return stringBuilder.toString();

            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

}

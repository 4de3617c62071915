// Stand-in for the host SDK, which can't be had. Written only from the plug-in's calls.
package com.ztgame.mobileappsdk.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息: 本机 IPv4, 该网卡的 MAC, ANDROID_ID, 机型. 拿不到时返回 "".
 */
public class ZTDeviceInfo {

    private static final ZTDeviceInfo sInstance = new ZTDeviceInfo();

    public static ZTDeviceInfo getInstance() {
        return sInstance;
    }

    public String getAppIp() {
        NetworkInterface ni = findIpv4Interface();
        if (ni == null) {
            return "";
        }
        return ipv4Of(ni).getHostAddress();
    }

    public String getAppMac() {
        NetworkInterface ni = findIpv4Interface();
        if (ni == null) {
            return "";
        }
        try {
            byte[] mac = ni.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                if (i > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02x", mac[i] & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public String getDeviceId() {
        IZTLibBase base = IZTLibBase.getInstance();
        Context context = base == null ? null : base.getContext();
        if (context == null) {
            return "";
        }
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /** 第一块启用的、带非回环 IPv4 地址的网卡. */
    private NetworkInterface findIpv4Interface() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp() && !ni.isLoopback() && ipv4Of(ni) != null) {
                    return ni;
                }
            }
        } catch (Exception e) {
            ZTGiantCommonUtils.ZTLog.e("ZTDeviceInfo", "network interfaces: " + e);
        }
        return null;
    }

    private static InetAddress ipv4Of(NetworkInterface ni) {
        for (InetAddress address : Collections.list(ni.getInetAddresses())) {
            if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                return address;
            }
        }
        return null;
    }
}

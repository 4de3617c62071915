// Stand-in for the host SDK, which can't be had. Written only from the plug-in's calls.
package com.ztgame.mobileappsdk.common;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 读写外部存储根目录下的文本文件 (UTF-8). 路径如 "/giant/uuid/" + "uuid.txt".
 */
public class ZTGiantTools {

    private static final String TAG = "ZTGiantTools";

    /**
     * 返回文件内容, 文件不存在或读不了时返回 null.
     */
    public static String readFromSDCard(String relativePath) {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            ZTGiantCommonUtils.ZTLog.e(TAG, "read " + file + ": " + e);
            return null;
        }
    }

    /**
     * 建好目录后写入文件 (覆盖). 失败只记日志.
     */
    public static void writeTOSDCard(String relativeDir, String fileName, String content) {
        File dir = new File(Environment.getExternalStorageDirectory(), relativeDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            ZTGiantCommonUtils.ZTLog.e(TAG, "cannot create " + dir);
            return;
        }
        File file = new File(dir, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            ZTGiantCommonUtils.ZTLog.e(TAG, "write " + file + ": " + e);
        }
    }
}

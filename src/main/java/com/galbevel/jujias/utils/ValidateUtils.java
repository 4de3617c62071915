/*
 * Validates form text fields and reports the first problem to the user as a short toast. Each
 * check returns true when the input fails, so callers stop on true. The varargs overload formats
 * the hint with the allowed length before checking, so one message serves both the empty case and
 * the wrong-length case.
 */
package com.galbevel.jujias.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.text.MessageFormat;

public class ValidateUtils {
    public static void showToast(Context context,String msg){
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 判断输入输入是否为空
     * @param context
     * @param text  要判断的字段
     * @param info  要提示的信息
     * @return
     */
    public static boolean isEmpty(Context context, String text, String info) {
        if(TextUtils.isEmpty(text)){
            showToast(context,info);
            return true;
        }
        return false;
    }

    /**
     * 判断多个个输入是否为空
     * @param context
     * @param text  要判断的字段
     * @param info  要提示的信息
     * @return
     */
    public static boolean isEmpty(Context context, String[] text, String[] info) {
        // Stops at the first empty entry and shows the hint at the same index, so info needs at
        // least as many entries as text up to that point.
        for(int i=0;i<text.length;i++){
            if(TextUtils.isEmpty(text[i])){
                showToast(context,info[i]);
                return true;
            }
        }
        return false;
    }

    /**
     * 判断输入的字段是否为空以及长度范围
     * @param context
     * @param text  要判断的字段
     * @param info  要提示的信息
     * @param scope  字段长度范围，若一个参数  指定长度；若2个，为指定范围
     * @return
     */
    public static boolean isEmpty(Context context, String text, String info, int... scope) {
        String tmpInfo = null;

        int size = scope.length;
        // The hint is a MessageFormat pattern: with scope {6, 16}, the hint "{0}-{1} characters"
        // becomes "6-16 characters".
        if(size == 1){
            tmpInfo = MessageFormat.format(info, scope[0]);//这里将占位符换成了scope[0]
        }else if(size == 2){
            tmpInfo = MessageFormat.format(info, scope[0], scope[1]);//这里将占位符换成了scope[0]~scope[1]
        }
        // 输入为空
        if(TextUtils.isEmpty(text)){
            showToast(context,tmpInfo);
            return true;
        }
        int len = text.length();
        if(size == 2){
            if(len < scope[0] || len > scope[1]){
                showToast(context,tmpInfo);
                return true;
            }
        }else if(size == 1){
            if(len != scope[0]){
                showToast(context,tmpInfo);
                return true;
            }
        }else{
            // With no scope values, any non-empty text is reported as failing, and no toast is
            // shown.
            return true;
        }

        return false;

    }
}

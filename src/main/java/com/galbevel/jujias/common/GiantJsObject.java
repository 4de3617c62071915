/*
 * Exposes two methods to JavaScript in a WebView through @JavascriptInterface. Each ends the
 * hosting activity. onClosePage also shows a success toast and sets result code 1 for the caller.
 */
package com.galbevel.jujias.common;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ztgame.mobileappsdk.common.ResourceUtil;
import com.ztgame.mobileappsdk.common.ZTGiantCommonUtils;

public class GiantJsObject {
    private Activity activity;
    private WebView webView;

    public GiantJsObject(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void closePage() {
        // JavaScript-bridge calls arrive off the UI thread, so finish is posted to it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void onClosePage(String pwd) {
        // Only a fixed message is logged; the pwd argument itself is not written out.
        ZTGiantCommonUtils.ZTLog.d("onClosePage", "pwd received");
        GiantUtil.showToast(activity, activity.getString(ResourceUtil.getStringId(activity, "text_update_success")));
        activity.setResult(1);
        activity.finish();
    }

}

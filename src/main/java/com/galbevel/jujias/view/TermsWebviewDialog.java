/*
 * Shows the bundled user agreement and privacy page in a WebView inside a dialog sized to a share
 * of the screen. The page runs JavaScript and reaches Java through the loginJsObject bridge, whose
 * browser_open_url hands a link to the system browser. Link clicks inside the WebView go through
 * the same method unless they point at bundled asset pages. A loading layout covers the content
 * between page start and page finish, and the back text closes the dialog.
 */
package com.galbevel.jujias.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ztgame.mobileappsdk.common.ResourceUtil;

/**
 * @ClassName TermsWebviewDialog
 * @function 用户协议和隐私协议的弹窗
 */
public class TermsWebviewDialog extends Dialog implements View.OnClickListener {
    /**
     * The screen's shorter side is scaled by SCALE_MAX and its longer side by SCALE_MIN; see
     * initDialogData.
     */
    private static double SCALE_MAX = 0.9, SCALE_MIN = 0.6;
    private static String URL_PATH = "file:///android_asset/license.html";//用户协议和隐私协议的html页面

    private Context context;
    private String title;//标题

    private LinearLayout webview_loading_dialog_lay;
    private TextView webview_title;
    private TextView webview_back;
    private WebView webview_content;

    public TermsWebviewDialog(Context context, String title) {
        super(context, ResourceUtil.getStyleId(context, "giant_main_dialog"));
        this.title = title;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context, "giant_webview"));
        initView();
        initDialogData();
        initWebviewData();
    }

    private void initView() {
        webview_loading_dialog_lay = (LinearLayout) findViewById(ResourceUtil.getId(context, "webview_loading_dialog_lay"));
        webview_title = (TextView) findViewById(ResourceUtil.getId(context, "webview_title"));
        webview_back = (TextView) findViewById(ResourceUtil.getId(context, "webview_back"));
        webview_content = (WebView) findViewById(ResourceUtil.getId(context, "webview_content"));
        webview_back.setOnClickListener(this);
        if (!TextUtils.isEmpty(title)) {
            webview_title.setText(title);
        }
    }

    private void initDialogData() {
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // A square screen takes the portrait branch. On a 1920x1080 landscape screen the dialog is
        // 1152 wide (1920*0.6) and 972 high (1080*0.9); on a 1080x1920 portrait screen it is 972
        // wide and 1152 high. The int casts truncate any fraction.
        if (dm.widthPixels > dm.heightPixels) {
            lp.width = (int) (dm.widthPixels * SCALE_MIN);
            lp.height = (int) (dm.heightPixels * SCALE_MAX);
        } else {
            lp.width = (int) (dm.widthPixels * SCALE_MAX);
            lp.height = (int) (dm.heightPixels * SCALE_MIN);
        }

        window.setAttributes(lp);
    }

    @SuppressLint("AddJavascriptInterface")
    private void initWebviewData() {
        final WebSettings webSettings = webview_content.getSettings();
        webview_content.setBackgroundColor(Color.parseColor("#CCCCCC"));
        webSettings.setJavaScriptEnabled(true);
        //自适应屏幕大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //开启应用程序缓存
        webSettings.setAppCacheEnabled(true);

        // Uses cached copies of resources whenever present, even expired ones, and goes to the
        // network only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDefaultFontSize(26);

        // Exposes this dialog's @JavascriptInterface methods, here browser_open_url, to page
        // scripts as window.loginJsObject.
        webview_content.addJavascriptInterface(this, "loginJsObject");

        webview_content.loadUrl(URL_PATH);
        webview_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the bundled pages load here, beside the JS bridge; any other link opens in
                // the system browser.
                if (url.startsWith("file:///android_asset/")) {
                    webview_content.loadUrl(url);
                } else {
                    browser_open_url(url);
                }
                // Returning true tells the WebView the load was handled here, so it does not load
                // the link itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Also fires for asset pages loaded from shouldOverrideUrlLoading, so the loading
                // layout shows on each in-app navigation.
                webview_loading_dialog_lay.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webview_loading_dialog_lay.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

        });

    }

    /**
     * js 调用，用系统浏览器打开链接
     *
     * @param url
     */
    @JavascriptInterface
    public void browser_open_url(String url) {
        // Empty or null links are ignored. When page scripts call this method, it runs on a
        // WebView background thread rather than the main thread. SINGLE_TOP reuses the target
        // activity if it is already on top instead of stacking a new one.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(context, "webview_back")) {
            dismiss();
        }
    }
}

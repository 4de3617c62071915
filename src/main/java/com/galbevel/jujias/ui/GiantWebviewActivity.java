/*
 * Shows a full-screen WebView that opens an authorization page built from the stored user's auth
 * code and the game id, and exposes a JavaScript bridge object to the page. onCreate reads the
 * intent extras in initView, then initWebview configures the view, fetches the code, loads the
 * page and installs a client that shows or hides the loading layout and routes links. Links with
 * the same scheme and host as the url template stay in the view, and the others go to an external
 * ACTION_VIEW intent. The back key walks the WebView history before closing the screen.
 */
package com.galbevel.jujias.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dalmeno.AutoLayoutActivity;
import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantJsObject;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.ResourceUtil;
import com.ztgame.mobileappsdk.common.ZTDeviceUtil;
import com.ztgame.mobileappsdk.common.ZTGiantCommonUtils;
import com.galbevel.jujias.common.GiantSharedPrefs;

/**
 * WebView界面Activity
 */
@SuppressLint("SetJavaScriptEnabled")
public class GiantWebviewActivity extends AutoLayoutActivity<MvpView, MvpPresenter<MvpView>> {

	private WebView webview_content_ac;// WebView对象
	private LinearLayout webview_loading_ac_lay;// 加载页面布局
	/**
	 * Replaced in initView when extras exist. Bundle.getInt yields 0 when the WEB_TYPE key is
	 * missing, so the default 1 holds only when there are no extras at all.
	 */
	private int webType = 1;// 1 表示忘记密码
	private String webAccount;
	/**
	 * The two %s slots are filled in order by the trimmed auth code and the game id. It is also
	 * the base whose scheme and host isPageUrl compares against.
	 */
	private String url = "https://promoter.example/auth?authcode=%s&appid=%s";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(ResourceUtil.getLayoutId(this, "giant_webview_ac"));
		initView();
		initWebview();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		webview_content_ac = findCastViewById("webview_content_ac");
		webview_loading_ac_lay = findCastViewById("webview_loading_ac_lay");
		if(getIntent().getExtras() !=null){
			webType = getIntent().getExtras().getInt(GiantConsts.WebViewUrl.WEB_TYPE);
			webAccount = getIntent().getExtras().getString(GiantConsts.WebViewUrl.WEB_ACCOUNT);
		}
	}

	/**
	 * 初始化Webview配置，打开时加载指定URL
	 */
	@SuppressLint({ "JavascriptInterface", "AddJavascriptInterface" })
	private void initWebview() {
		WebSettings webSettings = webview_content_ac.getSettings();
		webSettings.setJavaScriptEnabled(true);
		//缩放
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setDefaultTextEncodingName("utf-8");//设置编码
		//设置监听器,JUJIA是用来与H5页面对齐
		webview_content_ac.addJavascriptInterface(new GiantJsObject(this,webview_content_ac), "JUJIA");
		// The stored user id selects the auth code from db. db is closed and nulled right after,
		// so nothing later in this activity can use it.
		String userId = GiantSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID);
		String authCode = db.queryAuthCode(userId);
		db.close();
		db = null;
		// Keeps only the text after the first five characters, and a non-empty code shorter than
		// that makes substring throw. An empty or null code passes through unchanged, and
		// String.format writes a null one as the text null.
		if(!TextUtils.isEmpty(authCode)) {
			authCode = authCode.substring(5);
		}
		String game_id = IZTLibBase.getUserInfo().get("game_id");
		loadUrl(String.format(url, authCode, game_id));
		webview_content_ac.setWebViewClient(new WebViewClient(){
			// Returns true in every case, so the WebView never navigates by itself. Same-site
			// links are loaded here explicitly, all others go to the system, and a failure to find
			// a handler is only printed.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isPageUrl(url)) {
					webview_content_ac.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
		     }

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The loading layout covers each page load and is hidden again when the page
				// finishes or an error arrives.
				webview_loading_ac_lay.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				webview_loading_ac_lay.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				webview_loading_ac_lay.setVisibility(View.GONE);
				super.onReceivedError(view, request, error);
			}
		});
	}
	public void loadUrl(String url){
		loadUrl(webview_content_ac,url);
	}

	/**
	 * Returns false for an empty target. Otherwise returns true only when the target's scheme and
	 * host match the url field, ignoring case: an https link to the same host passes and a tel:
	 * link fails. The field, not the shadowing parameter in shouldOverrideUrlLoading, is the base.
	 */
	private boolean isPageUrl(String target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		}
		Uri base = Uri.parse(url);
		Uri uri = Uri.parse(target);
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost());
	}
	/**
	 * Falls back to the bundled default.html asset when the device reports no network. Any
	 * exception from loading is printed and dropped.
	 */
	private void loadUrl(WebView webView, String url) {
		try {
			if (ZTDeviceUtil.netIsAvailable(GiantWebviewActivity.this)) {
				webView.loadUrl(url);
			} else {
				webView.loadUrl("file:///android_asset/default.html");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type 1 appends the account and a source parameter carrying the game id to the
	 * forget-password URL. Type 2 appends the account to the ID-card binding URL. Any other value
	 * keeps the local default page, and the result is logged.
	 */
	private String getLoadURL(int type) {
		String loadURL = "file:///android_asset/default.html";
		if (type == 1) {
			String game_id = IZTLibBase.getUserInfo().get("game_id");
			loadURL = GiantConsts.WebViewUrl.URL_FORGET_PASSWORD + webAccount + "&source=" + game_id;
		} else if (type == 2) {
			loadURL = GiantConsts.WebViewUrl.URL_BIND_IDCARD + webAccount;
		}
		ZTGiantCommonUtils.ZTLog.d("加载的url = " + loadURL);
		return loadURL;
	}

	/**
	 * 是否能回退
	 * **/
	public boolean canGoBack() {
		return ((this.webview_content_ac != null) && this.webview_content_ac.canGoBack());
	}

	/**
	 * 返回到堆栈中的上一个页面
	 * */
	public void goBack() {
		if (this.webview_content_ac != null){
			this.webview_content_ac.goBack();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If there is history, the back key steps back and is consumed. Otherwise the activity
		// finishes and the event still goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击了回退键
			if (canGoBack()) {
				goBack();
				return true;
			} else {
				finish();//关闭当前Activity
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@NonNull
	@Override
	public MvpPresenter<MvpView> createPresenter() {
		// Both attach and detach do nothing, which satisfies the base class for a screen that has
		// no presenter logic.
		return new MvpPresenter<MvpView>() {
			@Override
			public void attachView(MvpView view) {

			}

			@Override
			public void detachView(boolean retainInstance) {

			}
		};
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}

/*
 * Shows the SDK's web pages in a WebView, choosing the URL, title and class type from the integer
 * PAGE extra. On create it registers a JavaScript bridge named dmm, sets auth cookies and starts
 * auto login. The first success or failure callback calls startBrowser, and the resume flag then
 * stops later callbacks from loading again. Links to terms and support pages open in an external
 * browser, and coming back from one runs a fresh auto login in onResume.
 */
package com.galratix.asdk.api.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.dmp.AiadSdkWrapper;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.sandbox.util.DmmCommonUtil;
import com.galratix.asdk.core.util.CookieUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.HttpResponseException;

public class DmmWebViewActivity extends WebViewActivity {
	/**
	 * ExternalLinkWebViewClient matches these by substring, so any URL that contains one, such as
	 * a legal-commerce URL with an app id appended, opens in an external browser.
	 */
	public static final String URL_PRIVACY			= "http://sp.portal.example/rule/index/category/privacy";
	public static final String URL_SUPPORT			= "http://sp.portal.example/help/support";
	public static final String URL_ONLINEGAME_SERVICE = "http://sp.portal.example/rule/index/category/onlinegame_service";
	public static final String URL_LEGALCOMMERCE_COM = "http://sp.portal.example/netgame/legalcommerce/index/app_id/";
	public static final String URL_LEGALCOMMERCE_COJP = "http://sp.portal-jp.example/netgame/legalcommerce/index/app_id/";

	public static final String KEY_PAGE = "PAGE";
	public static final String KEY_URL = "URL";

	public static final int REQUEST_DMM = 4111;

	public static final int PAGE_PROFILE = 1;
	public static final int PAGE_SUPPORT = 2;
	public static final int PAGE_INQUIRY = 3;
	public static final int PAGE_SETTING = 4;
	public static final int PAGE_INVITE = 5;
	public static final int PAGE_PAYMENT = 6;
	public static final int PAGE_POINT = 7;

	/**
	 * Holds the command map that page scripts reach through the dmm object; the commands are
	 * registered in onCreateInternal.
	 */
	private DmmJavascriptInterface javascriptInterface = new DmmJavascriptInterface();

	/* resume: browser already started, auth: auto login just requested, startPortal: external browser opened */
	private boolean resume = false;
	private boolean auth = false;
	private boolean startPortal = false;

	@Override
	protected String getUrl() {
		// PAGE_PAYMENT has no case here, so payment pages load the URL extra, as do unknown values
		// and a missing PAGE extra, which Bundle.getInt reads as 0.
		String url = null;
		switch (getPage()) {
		case PAGE_PROFILE:
			url = DmmSdkCore.getWebViewEndpoints().getProfile();
			break;
		case PAGE_SUPPORT:
			url = DmmSdkCore.getWebViewEndpoints().getSupport();
			break;
		case PAGE_INQUIRY:
			url = DmmSdkCore.getWebViewEndpoints().getInquiry();
			break;
		case PAGE_SETTING:
			url = DmmSdkCore.getWebViewEndpoints().getSetting();
			break;
		case PAGE_INVITE:
			url = DmmSdkCore.getWebViewEndpoints().getInvite();
			break;
		case PAGE_POINT:
			url = DmmSdkCore.getWebViewEndpoints().getPoint();
			break;
		default:
			url = getIntent().getExtras().getString(KEY_URL);
			break;
		}

		return url;
	}

	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		super.onCreateInternal(savedInstanceState);

		// This is registered before isAutoLogin leads to startBrowser, so the first page can
		// already call dmm; its commands run on the WebView's JavaScript thread.
		getWebView().addJavascriptInterface(javascriptInterface, "dmm");
		javascriptInterface.getCommandMap().put("close",
				new JavascriptInterfaceCommand() {
					@Override
					public void execute(String action,
							final Map<String, Object> params) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onCloseCommand(params);
							}
						});
					}
				});

		javascriptInterface.getCommandMap().put("setUserId",
				new JavascriptInterfaceCommand() {
					@Override
					public void execute(String action,
							Map<String, Object> params) {
						String uid = null;
						Object obj = params.get("user_id");
						// A null or empty user_id skips signUp, but history and cache are still
						// cleared.
						if (obj != null && !DmmCommonUtil.isEmpty(obj.toString())) {
							uid = obj.toString();
						}
						if (uid != null) {
							AiadSdkWrapper.signUp(uid);
						}
						final WebView webView = getWebView();
						if (webView != null) {
							try {
								webView.clearHistory();
								webView.clearCache(true);
							} catch (Throwable t) {
								t.printStackTrace();
							}
						}
					}
				});

		setTitle(this.getTitleInternal());

		// Cookies are set before auto login so that the first load carries them.
		setCookieAuthInfo();
		isAutoLogin(null);
	}

	@Override
	public void onDmmAutoAuthFailed(String errorMessage) {
		super.onDmmAutoAuthFailed(errorMessage);

		// Once the browser has started, a failed re-login is ignored; on the first attempt the
		// failure is reported and the page is still loaded.
		if (!resume) {
			dispatchTaskEvent(new Exception(errorMessage));
			Log.d("AutoAuthFailed:" + errorMessage);
			startBrowser();
		}
	}

	@Override
	public void onDmmAutoAuthSuccess(String uid, String dvid) {
		super.onDmmAutoAuthSuccess(uid, dvid);

		String url = getWebView().getUrl();
		if (url == null) {
			getUrl();
		}

		// Cookies are rewritten on every success, so a re-login after an external browser
		// refreshes them without reloading the page.
		setCookieAuthInfo();

		if (!resume) {
			startBrowser();
		}
	}

	private String getTitleInternal() {
		String title = null;
		switch (getPage()) {
		case PAGE_PROFILE:
			title = DmmSdkCore.getWebViewTitleConfig().getProfile();
			break;
		case PAGE_SUPPORT:
			title = DmmSdkCore.getWebViewTitleConfig().getSupport();
			break;
		case PAGE_INQUIRY:
			title = DmmSdkCore.getWebViewTitleConfig().getInquiry();
			break;
		case PAGE_SETTING:
			title = DmmSdkCore.getWebViewTitleConfig().getSetting();
			break;
		case PAGE_INVITE:
			title = DmmSdkCore.getWebViewTitleConfig().getInvite();
			break;
		case PAGE_PAYMENT:
			title = getResources().getString(
					getIdentifier("string", "page_title_payment"));
			break;
		case PAGE_POINT:
			title = DmmSdkCore.getWebViewTitleConfig().getPoint();
			break;
		default:
			// An unknown page reports event 260 and finishes the activity; the title returned is
			// then null.
			Map<String, Object> prms = new HashMap<String, Object>();
			prms.put("__EXCEPTION", new RuntimeException(
					"Unknown page type specified."));
			dispatchTaskEvent(260, prms);
			finish();
			break;
		}

		return title;
	}

	protected DmmJavascriptInterface getJavascriptInterface() {
		return javascriptInterface;
	}

	private void onCloseCommand(Map<String, Object> params) {
		for (Iterator<Map.Entry<String, Object>> it = params.entrySet()
				.iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
			Log.d(entry.getKey() + " -> " + entry.getValue() + "["
					+ entry.getValue().getClass() + "]");
		}

		String responseCode = "";

		// A missing or unrecognised response_code matches no branch below: no event is dispatched
		// and the activity finishes with the result already set, which is RESULT_OK for profile
		// and Android's default otherwise.
		if (params.containsKey("response_code")) {
			responseCode = params.get("response_code").toString();
		}

		Map<String, Object> result = new HashMap<String, Object>();
		// Only the invite and payment pages fill __RESULT. For profile with response_code cancel,
		// RESULT_OK is set first, then event 259 is dispatched and the result is overridden with
		// RESULT_CANCELED.
		switch (getPage()) {
		case PAGE_PROFILE:
			setResult(RESULT_OK);
			break;
		case PAGE_INVITE:
			result.put("__RESULT", params.get("recipientIds"));
			break;
		case PAGE_PAYMENT:
			result.put("__RESULT", params.get("payment_id"));
			break;
		default:
			break;
		}
		if (responseCode.equals("cancel")) {
			dispatchTaskEvent(259, result);
			setResult(RESULT_CANCELED);
		} else if (responseCode.equals("ok")) {
			dispatchTaskEvent(258, result);
			setResult(RESULT_OK);
		} else if (responseCode.equals("ng") || responseCode.equals("error")) {
			dispatchTaskEvent(260, result);
			setResult(RESULT_CANCELED);
		}

		finish();
	}

	private int getPage() {
		return getIntent().getExtras().getInt(KEY_PAGE);
	}

	@Override
	protected int getClassType() {
		// Each page maps to its own code from 257 to 263; an unknown page returns 0.
		int classType = 0;

		switch (getPage()) {
		case PAGE_PROFILE:
			classType = 257;
			break;
		case PAGE_SUPPORT:
			classType = 261;
			break;
		case PAGE_INQUIRY:
			classType = 262;
			break;
		case PAGE_SETTING:
			classType = 260;
			break;
		case PAGE_INVITE:
			classType = 258;
			break;
		case PAGE_PAYMENT:
			classType = 259;
			break;
		case PAGE_POINT:
			classType = 263;
			break;
		default:
			break;
		}

		return classType;
	}

	@Override
	protected void startBrowser() {
		super.startBrowser();
		// This is set after super, so later auth callbacks know the page is loaded and skip
		// startBrowser.
		resume = true;
	}

	@Override
	protected WebViewClient newWebViewClient() {
		return new ExternalLinkWebViewClient();
	}

	private class ExternalLinkWebViewClient extends DmmWebViewClient {
		/*
		 * 規約・サポート等のページは外部ブラウザで開く
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean load = true;

			Log.d("link url : " + url);

			try {
				// These are literal checks against the http constants, so an https form of the
				// same page does not match and goes to the default client.
				if (url.contains(URL_PRIVACY) || url.contains(URL_SUPPORT)
						|| url.contains(URL_ONLINEGAME_SERVICE)
						|| url.contains(URL_LEGALCOMMERCE_COM)
						|| url.contains(URL_LEGALCOMMERCE_COJP)) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent("android.intent.action.VIEW",
							uri);

					// Marks that the user left for an external browser so that onResume runs auto
					// login again when they return.
					startPortal = true;
					startActivity(intent);
					load = true;
				} else {
					load = super.shouldOverrideUrlLoading(view, url);
				}
			} catch (ActivityNotFoundException e) {
				/*
				 * 参照先の該当アプリがない場合
				 */
				Map<String, Object> prms = new HashMap<String, Object>();
				prms.put("__EXCEPTION", e);
				dispatchTaskEvent(260, prms);
			}
			return load;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);

			// Every load error is reported as event 260 with the WebView error code and
			// description, and the page stays open.
			Map<String, Object> prms = new HashMap<String, Object>();
			prms.put("__EXCEPTION", new HttpResponseException(
					errorCode, description));
			dispatchTaskEvent(260, prms);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	/*
	 * release モード以外では保存済みの認証情報でそのまま認証成功とする
	 */
	@Override
	public void isAutoLogin(String autoLoginToken) {
		// This is set before either path so that the next onResume only clears it instead of
		// treating it as a return from an external browser.
		auth = true;
		if ("release".equals(DmmSdk.getSettings().getDevelopmentMode())) {
			super.isAutoLogin(null);
		}
		else {
			String uid = DmmSdkCore.getSettings().getUniqueId();
			String dvid = DmmSdkCore.getSettings().getSecureId();
			onDmmAutoAuthSuccess(uid, dvid);
		}
	}

	@Override
	protected void onResume() {
		// In non-release mode, create sets auth and success starts the browser, then the first
		// onResume clears auth. After an external link, onResume sees startPortal and calls
		// isAutoLogin again, which only refreshes cookies because resume is true.
		if (resume) {
			if (auth) {
				auth = false;
			} else {
				if( startPortal){
					startPortal = false ;
					isAutoLogin(null) ;
				}
			}
		} else {
			resume = false;
		}
		super.onResume();
	}
	
	private void  setCookieAuthInfo(){
		// Sandbox modes need only the secure id, stored as DVAL; other modes need both ids, stored
		// as secid and dmm_app_uid.
		if ("sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())
				|| "guest_sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())) {
			String val = DmmSdkCore.getSettings().getSecureId();
			// A missing id returns before resetCookie, so existing cookies are kept.
			if(val == null || "".equals(val)){
				return;
			}
			CookieUtil.resetCookie(this);
			CookieUtil.setCookie(this, "DVAL", val);	
		}
		else {
			String dvid = DmmSdkCore.getSettings().getSecureId();
			String uid = DmmSdkCore.getSettings().getUniqueId();
			if(dvid == null || "".equals(dvid) || uid == null || "".equals(uid)){
				return;
			}
			CookieUtil.resetCookie(this);
			CookieUtil.setCookie(this, "secid", dvid);	
			CookieUtil.setCookie(this, "dmm_app_uid", uid);
		}
	}

}

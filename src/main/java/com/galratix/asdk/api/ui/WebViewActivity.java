package com.galratix.asdk.api.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * An SDK screen showing one page in a {@link DmmWebView} under the title bar.
 */
public abstract class WebViewActivity extends DmmBaseActivity {

	private DmmWebView webView;

	/**
	 * The page's URL.
	 */
	protected abstract String getUrl();

	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		setContentView(getIdentifier("layout", "activity_web_view"));
		webView = (DmmWebView) findViewById(getIdentifier("id", "web_view"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(newWebViewClient());
	}

	public WebView getWebView() {
		return webView;
	}

	/**
	 * Loads the page.
	 */
	protected void startBrowser() {
		webView.loadUrl(getUrl());
	}

	protected WebViewClient newWebViewClient() {
		return new DmmWebViewClient();
	}

	/**
	 * Shows the title bar's progress while a page loads.
	 */
	protected class DmmWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			getProgressBar().setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			getProgressBar().setVisibility(View.GONE);
		}
	}
}

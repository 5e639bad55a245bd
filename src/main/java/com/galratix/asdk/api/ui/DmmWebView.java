package com.galratix.asdk.api.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The Class DmmWebView.
 */
public class DmmWebView extends WebView{

	/**
	 * Instantiates a new dmm web view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public DmmWebView(Context context, AttributeSet attrs, int defStyle) {
		// defStyle is passed through so a theme attribute supplies defaults.
		super(context, attrs, defStyle);
	}

	/**
	 * Instantiates a new dmm web view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public DmmWebView(Context context, AttributeSet attrs) {
		// LayoutInflater calls this two-argument constructor when the view is declared in an XML
		// layout, so keep it.
		super(context, attrs);
	}

	/**
	 * Instantiates a new dmm web view.
	 *
	 * @param context the context
	 */
	public DmmWebView(Context context) {
		super(context);
	}
}

/*
 * Menu screen with four entries, each of which starts a new screen and finishes the menu. Inquiry,
 * setting and point open DmmWebViewActivity with their own PAGE extra, while terms opens the
 * portal rule URL with ACTION_VIEW. The content is built in onCreateInternal, so DmmBaseActivity
 * adds the title bar and close button afterwards.
 */
package com.galratix.asdk.api.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galratix.asdk.core.DmmSdkCore;

public class DmmMenuActivity extends DmmBaseActivity {

	private View inquiryMenu;
	private View termsMenu;
	private View settingMenu;
	private View pointMenu;

	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		setContentView(getIdentifier("layout", "activity_main_menu"));
		// The title text view may not exist yet at this point. The base class later calls
		// setTitle(getTitle()) after inflating the title bar, which applies this title to
		// txt_title.
		setTitle(getResources().getString(getIdentifier("string", "main_menu_title")));

		setMenuTitle();

		// The menu views are not null-checked, so the layout must contain all four.
		inquiryMenu = findViewById(getIdentifier("id", "menu_inquiry"));
		inquiryMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DmmMenuActivity.this, DmmWebViewActivity.class);
				// "PAGE" selects what DmmWebViewActivity shows. Each entry passes its own page.
				intent.putExtra("PAGE", DmmWebViewActivity.PAGE_INQUIRY);
				startActivity(intent);
				finish();
			}
		});

		termsMenu = findViewById(getIdentifier("id", "menu_terms"));
		termsMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Terms bypasses DmmWebViewActivity and opens the endpoint URL in whatever app
				// handles ACTION_VIEW.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DmmSdkCore.getPortalAppEndpoints().getRule()));
				startActivity(intent);
				finish();
			}
		});

		settingMenu = findViewById(getIdentifier("id", "menu_setting"));
		settingMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DmmMenuActivity.this, DmmWebViewActivity.class);
				intent.putExtra("PAGE", DmmWebViewActivity.PAGE_SETTING);
				startActivity(intent);
				finish();
			}
		});

		pointMenu = findViewById(getIdentifier("id", "menu_point"));
		pointMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DmmMenuActivity.this, DmmWebViewActivity.class);
				intent.putExtra("PAGE", DmmWebViewActivity.PAGE_POINT);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected int getClassType() {
		// Tags every TaskEvent the base class dispatches for this screen.
		return 273;
	}

    /**
     * The labels come from the web view title config, so they can differ from the layout's own
     * text.
     */
    private void setMenuTitle(){
        TextView textSetting = (TextView)findViewById(getIdentifier("id", "text_setting"));
        TextView textTerms = (TextView)findViewById(getIdentifier("id","text_terms"));
        TextView textInquiry = (TextView)findViewById(getIdentifier("id", "text_inquiry"));
        TextView textPoint = (TextView)findViewById(getIdentifier("id", "text_point"));

        textSetting.setText(DmmSdkCore.getWebViewTitleConfig().getSetting());
        textTerms.setText(DmmSdkCore.getWebViewTitleConfig().getRule());
        textInquiry.setText(DmmSdkCore.getWebViewTitleConfig().getInquiry());
        textPoint.setText(DmmSdkCore.getWebViewTitleConfig().getPoint());
    }

}

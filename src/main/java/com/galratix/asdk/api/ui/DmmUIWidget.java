/*
 * Shows a logo, a setting button and a sandbox logout button in a RelativeLayout, with every
 * layout, view, drawable and string looked up by name through getIdentifier. Construction inflates
 * the widget, wires the three buttons and applies THEME_WHITE. setThemeColor then picks
 * background, logo and button drawables through the three resource helpers, which read the
 * themeColor field it has just stored.
 */
package com.galratix.asdk.api.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.sandbox.entity.SandboxUserInfo;
import com.galratix.asdk.core.util.AppStoreUtil;

/**
 * DMMのロゴと設定ボタンを表示するDmmUIWidget。
 * <p>
 * 本Widgetを使用することによって、下記機能を簡単に実現することが出来ます。
 * <ul>
 * <li>ロゴのタップ時のAppStoreを起動する。</li>
 * <li>設定ボタンのタップ時に、メニュー画面を表示する。</li>
 * </ul>
 */
@Deprecated
public class DmmUIWidget extends RelativeLayout {

	/** テーマカラー: 白用。 */
	public static final int THEME_WHITE = 0;

	/** テーマカラー: 黒用。 */
	public static final int THEME_BLACK = 1;

	/**
	 * Kept for the logout dialog, which casts it to Activity.
	 */
	private Context context;
	private ImageView logoView;
	private View root;
	private ImageButton settingButton;
	private Button sandboxLogoutButton;
	/**
	 * Holds only THEME_WHITE or THEME_BLACK, since setThemeColor rejects other values before
	 * storing; the resource helpers depend on this and throw otherwise.
	 */
	private int themeColor;

	public DmmUIWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public DmmUIWidget(Context context) {
		super(context);
		initialize(context, null);
	}

	public DmmUIWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	/**
	 * リソース名からリソースIDを取得します。
	 *
	 * @param type layout, idなどのtype。
	 * @param name リソース名。
	 */
	protected int getIdentifier(String type, String name) {
		// Resolves against the host app's package; an unknown name yields 0.
		return getResources().getIdentifier(name, type, getContext().getPackageName());
	}

	@SuppressLint("Recycle")
	private void initialize(Context context, AttributeSet attrs) {
		this.context = context;
		// Starts as THEME_WHITE; no theme is read from the XML attributes, so every widget begins
		// white.
		int theme = 0;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(getIdentifier("layout", "ui_widget"), this);
		root = layout.findViewById(getIdentifier("id", "root"));
		logoView = (ImageView) layout.findViewById(getIdentifier("id", "dmm_logo"));
		settingButton = (ImageButton) layout.findViewById(getIdentifier("id", "setting_button"));
		sandboxLogoutButton = (Button) layout.findViewById(getIdentifier("id", "sandbox_logout_button"));
		// The logout button is made visible only in sandbox and guest_sandbox modes, though its
		// click handler is attached in every mode.
		if ("sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())
		        || "guest_sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())) {
			sandboxLogoutButton.setVisibility(VISIBLE);
		}

		logoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// getStoreAppPackageInfo is relied on to throw NameNotFoundException when the
				// store app is absent; then the intent becomes ACTION_VIEW of the download page
				// for the adult flag, otherwise it opens the store's MainActivity with the adult
				// flag as an extra.
				try {
					//チェック用に一度実行
					AppStoreUtil.getStoreAppPackageInfo(getContext());

					intent.setComponent(new ComponentName("com.galratix.app.store",
					        "com.galratix.app.store.activity.MainActivity"));
					if (DmmSdkCore.getSettings().isAdult()) {
						intent.putExtra("extrakeyIsAdult", true);
					} else {
						intent.putExtra("extrakeyIsAdult", false);
					}
				} catch (NameNotFoundException e) {
					intent.setAction(Intent.ACTION_VIEW);
					if (DmmSdkCore.getSettings().isAdult()) {
						intent.setData(Uri.parse("http://www.dmm.co.jp/app/-/appstore/download/"));
					} else {
						intent.setData(Uri.parse("http://www.galratix.com/app/-/appstore/download/"));
					}
				}
				getContext().startActivity(intent);
			}
		});

		settingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The setting button opens DmmMenuActivity from the widget's context.
				Intent intent = new Intent(getContext(), DmmMenuActivity.class);
				getContext().startActivity(intent);
			}
		});

		sandboxLogoutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogoutDialog();
			}
		});

		setThemeColor(theme);
	}

	public int getThemeColor() {
		return themeColor;
	}

	/**
	 * ウィジェットの色を設定します。
	 *
	 * @param themeColor 色。
	 *                   {@link #THEME_WHITE} か {@link #THEME_BLACK}
	 *                   のどちらかを指定します。
	 */
	public void setThemeColor(int themeColor) {
		// Any other value throws IllegalArgumentException and leaves the current theme and
		// drawables unchanged.
		if (themeColor == THEME_WHITE || themeColor == THEME_BLACK) {
			this.themeColor = themeColor;
			// The field is stored before these calls because each helper branches on it.
			root.setBackgroundResource(getBackgroundResourceInternal());
			logoView.setImageResource(getLogoResourceInternal());
			settingButton.setImageResource(getSettingButtonResourceInternal());
		} else {
			throw new IllegalArgumentException();
		}
	}

	private int getLogoResourceInternal() {
		// In the layout editor, or when the adult setting is off, the com logo set is used,
		// otherwise the co_jp set; isInEditMode is tested first, so the editor never reaches
		// DmmSdk.getSettings here.
		if (isInEditMode() || !DmmSdk.getSettings().isAdult()) {
			if (themeColor == THEME_WHITE) {
				return getIdentifier("drawable", "ui_widget_com_logo_white");
			} else if (themeColor == THEME_BLACK) {
				return getIdentifier("drawable", "ui_widget_com_logo_black");
			}
		} else {
			if (themeColor == THEME_WHITE) {
				return getIdentifier("drawable", "ui_widget_co_jp_logo_white");
			} else if (themeColor == THEME_BLACK) {
				return getIdentifier("drawable", "ui_widget_co_jp_logo_black");
			}
		}
		// Reached only if themeColor holds neither constant, which setThemeColor prevents.
		throw new RuntimeException();
	}

	private int getBackgroundResourceInternal() {
		if (themeColor == THEME_WHITE) {
			return getIdentifier("drawable", "ui_widget_background_white");
		} else if (themeColor == THEME_BLACK) {
			return getIdentifier("drawable", "ui_widget_background_black");
		}
		throw new RuntimeException();
	}

	private int getSettingButtonResourceInternal() {
		if (themeColor == THEME_WHITE) {
			return getIdentifier("drawable", "ui_widget_setting_button_white");
		} else if (themeColor == THEME_BLACK) {
			return getIdentifier("drawable", "ui_widget_setting_button_black");
		}
		throw new RuntimeException();
	}

	/**
	 * OK clears the sandbox user info, shows a toast, starts DmmMainActivity and finishes the
	 * hosting Activity; the context must be an Activity or the cast fails on confirm. Cancel only
	 * dismisses.
	 */
	private void showLogoutDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(getIdentifier("string", "sandbox_dialog_title_logout"));
		alertDialog.setMessage(getIdentifier("string", "sandbox_dialog_msg_logout"));
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new SandboxUserInfo(context).clearUserInfo();
				Toast.makeText(context, "ログアウトしました", Toast.LENGTH_SHORT).show();
				Activity act = (Activity) context;
				dialog.dismiss();
				Intent intent = new Intent(act, DmmMainActivity.class);
				act.startActivity(intent);
				act.finish();
			}
		});
		alertDialog.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

}

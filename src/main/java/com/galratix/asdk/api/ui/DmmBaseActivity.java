/*
 * Base screen for the SDK's activities. onCreate removes the window title and lets the subclass
 * set its content through onCreateInternal. It then finds the shared title bar, progress bar,
 * close button and title text by resource name and wires them up. Creation, close and destroy are
 * reported to the application as TaskEvents tagged with the subclass's getClassType, each carrying
 * the activity under "__ACTIVITY". finish also plays the theme's close animations, and the auth
 * callbacks store the returned user ID and token in core settings.
 */
package com.galratix.asdk.api.ui;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.TaskEvent;
import com.galratix.asdk.core.DmmSdkCore;

import java.util.Map;

import jp.co.dmm.lib.game.auth.DmmActivity;

public abstract class DmmBaseActivity extends DmmActivity {

	/**
	 * プログレスバーを保持します.
	 */
	private ProgressBar progressBar;

	/**
	 * xmlからリソース識別子を取得します.
	 *
	 * @return 該当するIDがない場合は0が返却されます.
	 */
	protected int getIdentifier(String defType, String idName) {
		// Resolves resources by name at run time and returns 0 when none matches. findViewById on
		// 0 then gives null, which is why the optional views below are null-checked.
		return this.getResources().getIdentifier(idName, defType, this.getPackageName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before any content is set, which is why it comes before onCreateInternal.
		requestWindowFeature(Window.FEATURE_NO_TITLE);


		// 子クラスのコンテンツをセットする処理を実行します.
		onCreateInternal(savedInstanceState);

		// タイトルバーをセットします.
		ViewGroup titleHolder = (ViewGroup) findViewById(getIdentifier("id", "title_holder"));
		if (titleHolder != null) {
			// Inflating the title bar before the lookups below lets views it adds, such as the
			// progress bar or title text, be found.
			getLayoutInflater().inflate(getIdentifier("layout", "common_title_bar"), titleHolder);
		}

		// プログレスバーを非表示にします.
		progressBar = (ProgressBar) findViewById(getIdentifier("id", "title_progress"));
		// Unlike the other views looked up here, this one is not null-checked, so the layout must
		// provide title_progress.
		progressBar.setVisibility(View.GONE);

		// 閉じるボタンを設定します.
		View closeBtn = findViewById(getIdentifier("id", "btn_close"));
		if (closeBtn != null) {
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCloseButtonClick();
				}
			});
		}

		// タイトルを設定します.
		setTitle(getTitle());


		// 画面の開始を通知します.
		dispatchTaskEvent(257);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 画面の終了を通知します.
		dispatchTaskEvent(261);
	}

	/**
	 * タスクイベントをアプリケーションへ通知します.
	 */
	protected void dispatchTaskEvent(int eventType) {
		// Both public overloads funnel into the private three-argument version, filling absent
		// values with null.
		dispatchTaskEvent(eventType, null);
	}

	/**
	 * タスクイベントをアプリケーションへ通知します.
	 */
	protected void dispatchTaskEvent(int eventType, Map<String, Object> parameters) {
		dispatchTaskEvent(eventType, parameters, null);
	}

	/**
	 * タスクイベントをアプリケーションへ通知します.
	 */
	protected void dispatchTaskEvent(Exception e) {
		// Both exception overloads use the fixed event type 260, with the exception stored under
		// "__EXCEPTION".
		dispatchTaskEvent(260, null, e);
	}

	/**
	 * タスクイベントをアプリケーションへ通知します.
	 */
	protected void dispatchTaskEvent(Map<String, Object> parameters, Exception e) {
		dispatchTaskEvent(260, parameters, e);
	}

	/**
	 * タスクイベントをアプリケーションへ通知します.
	 */
	private void dispatchTaskEvent(int eventType, Map<String, Object> parameters, Exception e) {
		// "__ACTIVITY" and "__EXCEPTION" are put first, and caller parameters are added afterwards
		// with putAll. So a caller map holding either key replaces the value set here.
		TaskEvent event = new TaskEvent(getClassType(), eventType);

		event.getParameters().put("__ACTIVITY", this);
		if (e != null) {
			event.getParameters().put("__EXCEPTION", e);
		}

		if (parameters != null) {
			event.getParameters().putAll(parameters);
		}

		DmmSdk.dispatchTaskEvent(event);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);

		// タイトルに値をセットします.
		TextView textView = (TextView) findViewById(getIdentifier("id", "txt_title"));
		if (textView != null) {
			// A null title is shown as an empty string rather than passed to the TextView.
			if (title == null) {
				textView.setText("");
			} else {
				textView.setText(title);
			}
		}
	}

	/**
	 * 閉じるボタンを押下した場合の処理を行います.
	 */
	protected void onCloseButtonClick() {
		// The canceled result is set and event 259 is dispatched before finish, so both happen
		// before the activity closes.
		setResult(Activity.RESULT_CANCELED);
		dispatchTaskEvent(259);
		finish();
	}

	/**
	 * プログレスバーを取得します.
	 */
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * {@link android.app.Activity#finish()}
	 */
	@Override
	public void finish() {
		super.finish();

		// Reads the theme's window animation style, then that style's close enter and exit
		// animations. Each falls back to 0 when missing, and each TypedArray is recycled once
		// read. The pair is applied with overridePendingTransition right after super.finish.
		TypedArray taWindowAnim = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
		int resWindowAnimStyle = taWindowAnim.getResourceId(0, 0);
		taWindowAnim.recycle();

		TypedArray ta = getTheme().obtainStyledAttributes(resWindowAnimStyle, new int[]{
				android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
		int anim_enter = ta.getResourceId(0, 0);
		int anim_exit = ta.getResourceId(1, 0);
		ta.recycle();

		overridePendingTransition(anim_enter, anim_exit);
	}

	@Override
	public void onDmmAuthSuccess(String userId, String token) {

        // Auto-auth success stores the values the same way. Both failure callbacks do nothing.
        DmmSdkCore.getSettings().setUniqueId(userId);
        DmmSdkCore.getSettings().setSecureId(token);
	}

	@Override
	public void onDmmAuthFailed(String code) {

	}

	@Override
	public void onDmmAutoAuthSuccess(String userId, String token) {

        DmmSdkCore.getSettings().setUniqueId(userId);
        DmmSdkCore.getSettings().setSecureId(token);
	}

	@Override
	public void onDmmAutoAuthFailed(String code) {

	}

	/**
	 * 子クラスのonCreateでの処理を実装してください.
	 */
	protected abstract void onCreateInternal(Bundle savedInstanceState);

	/**
	 * The value becomes the source type of every TaskEvent this activity dispatches; for example,
	 * DmmMenuActivity returns 273.
	 */
	protected abstract int getClassType();
}

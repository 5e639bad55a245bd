/*
 * Builds a navigation drawer whose header and buttons open the store app, in-SDK web pages or a
 * browser, and whose footer shows up to two recommended free Android apps. Construction reads the
 * layout gravity, inflates the layout, sets button labels from the SDK's title config and attaches
 * click handlers. It then requests home info; the response lands in mHomeInfo and passes through
 * loadHomeInfo and loadFreeRecommended to setFreeRecommended, which fills the slots and loads
 * icons with Volley. The constructor context must be an Activity, since handlers and the logout
 * dialog cast it.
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
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.support.v4.util.LruCache;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.galratix.app.connection.ApiConnection;
import com.galratix.asdk.R;
import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.sandbox.entity.SandboxUserInfo;
import com.galratix.asdk.core.sandbox.util.DmmCommonUtil;
import com.galratix.asdk.core.store.DmmApiError;
import com.galratix.asdk.core.store.DmmListener;
import com.galratix.asdk.core.store.GetHomeInfoConnection;
import com.galratix.asdk.core.store.GetHomeInfoEntity;
import com.galratix.asdk.core.store.GetHomeInfoEntity.FreeApplication;
import com.galratix.asdk.core.store.GetHomeInfoEntity.FreeRecommended;
import com.galratix.asdk.core.ui.ExpandableHeightImageView;
import com.galratix.asdk.core.util.AppStoreUtil;
import com.galratix.asdk.core.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DmmNavigationView extends NavigationView {
	/**
	 * Data part of the last home info response; set only by the network callback in apiConnect and
	 * read by loadHomeInfo.
	 */
	private GetHomeInfoEntity.Data mHomeInfo;
	private int layoutGravity = Gravity.LEFT;
	private Context context;
	/**
	 * Cap on recommended apps; it equals the two slot views that setFreeRecommended indexes, so
	 * raising it without adding views would overrun viewList.
	 */
	private static final int RECOMMEND_FREE_APP_NUM = 2;

	public DmmNavigationView(Context context) {
		super(context);
		initialize(context, null);

	}

	public DmmNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public DmmNavigationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	@SuppressLint("Recycle")
	private void initialize(Context context, AttributeSet attrs) {
		this.context = context;

		// Only layout_gravity is read from the XML attributes; without attributes, or when the
		// array does not come back with exactly one entry, the default LEFT stays.
		if (attrs != null) {
			int[] array = new int[] { android.R.attr.layout_gravity };
			TypedArray ta = context.obtainStyledAttributes(attrs, array);
			if (ta != null && ta.length() == 1) {
				layoutGravity = ta.getInteger(0, Gravity.LEFT);
			}
		}

		View.inflate(context, R.layout.navigation_view, this);

		RelativeLayout gameStore = (RelativeLayout) this.findViewById(R.id.navigation_header);
		Button point = (Button) this.findViewById(R.id.drawer_point);
		Button mygame = (Button) this.findViewById(R.id.drawer_mygame);
		Button setting = (Button) this.findViewById(R.id.drawer_setting);
		Button term = (Button) this.findViewById(R.id.drawer_term);
		Button inquiry = (Button) this.findViewById(R.id.drawer_inquiry);
		Button announce = (Button) this.findViewById(R.id.drawer_announce);

		setting.setText(DmmSdkCore.getWebViewTitleConfig().getSetting());
		term.setText(DmmSdkCore.getWebViewTitleConfig().getRule());
		inquiry.setText(DmmSdkCore.getWebViewTitleConfig().getInquiry());
		point.setText(DmmSdkCore.getWebViewTitleConfig().getPoint());
		mygame.setText(DmmSdkCore.getWebViewTitleConfig().getMygame());
		announce.setText(DmmSdkCore.getWebViewTitleConfig().getNotification());

		// Cast once here, so a non-Activity context fails with ClassCastException during
		// construction rather than on the first tap.
		final Activity act = (Activity) context;

		gameStore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// getStoreAppPackageInfo is called for its NameNotFoundException: when the store
				// app is missing, the catch turns the intent into an ACTION_VIEW of the download
				// page chosen by the adult flag; otherwise the intent targets the store's
				// MainActivity with the adult flag as an extra.
				try {
					//チェック用に一度実行
					AppStoreUtil.getStoreAppPackageInfo(getContext());

					intent.setComponent(new ComponentName("com.galratix.app.store",
					        "com.galratix.app.store.activity.MainActivity"));
					intent.putExtra("extrakeyIsAdult", DmmSdkCore.getSettings().isAdult());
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

		point.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each web view button opens DmmWebViewActivity and selects the page through the
				// PAGE extra.
				Intent intent = new Intent(act, DmmWebViewActivity.class);
				intent.putExtra("PAGE", DmmWebViewActivity.PAGE_POINT);
				act.startActivity(intent);
			}
		});

		mygame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same store check and fallback as the header, but the installed case targets the
				// store's MyAppActivity.
				Intent intent = new Intent();
				try {
					//チェック用に一度実行
					AppStoreUtil.getStoreAppPackageInfo(getContext());

					intent.setComponent(new ComponentName("com.galratix.app.store",
					        "com.galratix.app.store.activity.MyAppActivity"));
					intent.putExtra("extrakeyIsAdult", DmmSdkCore.getSettings().isAdult());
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

		setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, DmmWebViewActivity.class);
				intent.putExtra("PAGE", DmmWebViewActivity.PAGE_SETTING);
				act.startActivity(intent);
			}
		});

		term.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Terms open in an external viewer at the portal endpoint from the config, not in
				// DmmWebViewActivity.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DmmSdkCore.getPortalAppEndpoints().getRule()));
				act.startActivity(intent);
			}
		});

		inquiry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, DmmWebViewActivity.class);
				intent.putExtra("PAGE", DmmWebViewActivity.PAGE_INQUIRY);
				act.startActivity(intent);
			}
		});

		announce.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same store check and fallback, targeting the store's AnnouncementListActivity.
				Intent intent = new Intent();
				try {
					//チェック用に一度実行
					AppStoreUtil.getStoreAppPackageInfo(getContext());

					intent.setComponent(new ComponentName("com.galratix.app.store",
					        "com.galratix.app.store.activity.AnnouncementListActivity"));
					intent.putExtra("extrakeyIsAdult", DmmSdkCore.getSettings().isAdult());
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

		// The logout button is shown and wired only in the sandbox and guest_sandbox development
		// modes; in other modes it keeps the layout's visibility.
		if ("sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())
		        || "guest_sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())) {
			final Button sandboxLogoutButton = (Button) this.findViewById(R.id.drawer_sandbox_logout);
			sandboxLogoutButton.setVisibility(VISIBLE);
			sandboxLogoutButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showLogoutDialog();
				}
			});
		}

		// During construction mHomeInfo has not been set yet, so this requests home info;
		// rendering happens later in the response callback.
		if (mHomeInfo == null) {
			apiConnect();
		} else {
			loadHomeInfo();
		}
	}

	public int getLayoutGravity() {
		return layoutGravity;
	}

	/**
	 * Confirming clears sandbox user info, calls DmmApi.clearRequestApi, then starts
	 * DmmMainActivity and finishes the current Activity so the user returns to the entry screen;
	 * cancelling only dismisses.
	 */
	private void showLogoutDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(R.string.sandbox_dialog_title_logout);
		alertDialog.setMessage(R.string.sandbox_dialog_msg_logout);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new SandboxUserInfo(context).clearUserInfo();
				DmmApi.clearRequestApi();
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

	private void loadHomeInfo() {
		if (mHomeInfo != null) {
			loadFreeRecommended(mHomeInfo.getFreeRecommended());
		}
	}

	private void loadFreeRecommended(FreeRecommended freeRecommended) {

		// The recommendation block is filled only when the key visual URL, key application and
		// list are all present; any null leaves the footer as the layout defines it.
		if (freeRecommended != null && freeRecommended.getKeyVisualUrl() != null
				&& freeRecommended.getKeyApplication() != null && freeRecommended.getList() != null) {
			setFreeRecommended(freeRecommended);
		}
	}

	private void apiConnect() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The adult setting is sent to the server as is_adult "1" or "0".
		if (DmmSdkCore.getSettings().isAdult()) {
			params.put("is_adult", "1");
		} else {
			params.put("is_adult", "0");
		}
		// Both error listeners ignore failures, so on any error the recommendation slots keep
		// their layout state and no retry is made.
		GetHomeInfoConnection<GetHomeInfoEntity> conn = new GetHomeInfoConnection<GetHomeInfoEntity>(getContext(),
		        params, GetHomeInfoEntity.class,

		        new DmmListener<GetHomeInfoEntity>() {
			        @Override
			        public void onResponse(GetHomeInfoEntity response) {
				        mHomeInfo = response.getData();
				        loadHomeInfo();
			        }

			        @Override
			        public void onErrorResponse(DmmApiError error) {
				        // Do Nothing.
			        }
		        }, new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError arg0) {
				        // Do Nothing.
			        }
		        });
		conn.connection();
	}

	private void setFreeRecommended(FreeRecommended freeRecommended) {
		ImageLoader imageLoader;
		// The application's one queue serves the icons, so each answer does not start new dispatcher threads.
		RequestQueue requestQueue = ApiConnection.getRequestQueue(getContext());
		// The two slot views are indexed in parallel with apps, which getAndroidApps caps at two.
		List<View> viewList = new ArrayList<View>();
		viewList.add(findViewById(R.id.reccomend_game_1));
		viewList.add(findViewById(R.id.reccomend_game_2));

		final List<FreeApplication> apps = getAndroidApps(freeRecommended);
		// With no usable apps the whole footer is hidden; when only one app qualifies, the second
		// slot is left as the layout has it.
		if (apps.size() == 0) {
			findViewById(R.id.navigation_footer).setVisibility(GONE);
		}

		for (int i = 0; i < apps.size(); i++) {
			final int j = i;
			//おすすめゲームここから
			viewList.get(i).setVisibility(View.VISIBLE);
			viewList.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					forwardOlgDetail(apps.get(j).getAppId(), apps.get(j).getTitle());
				}
			});

			//おすすめゲームアイコン
			ExpandableHeightImageView itemUrlImage = (ExpandableHeightImageView) viewList.get(i).findViewById(
			        R.id.gridItemAppImage);
			itemUrlImage.setDefaultImageResId(R.drawable.ico_loading);
			itemUrlImage.setErrorImageResId(R.drawable.ico_loading);
			// A new ImageLoader with its own LruCacheSample is built for each slot, both using the
			// shared queue.
			imageLoader = new ImageLoader(requestQueue, new LruCacheSample());
			itemUrlImage.setImageUrl(apps.get(i).getImageUrl(), imageLoader);

			//おすすめゲームアプリ名
			final TextView title = (TextView) viewList.get(i).findViewById(R.id.gridItemAppName);
			if (title != null) {
				title.setText(apps.get(i).getTitle());
				// Two lines are reserved before layout, because the ellipsized text can only be
				// computed once the view has a measured width.
				title.setLines(2);
				title.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						// The listener removes itself on its first call so the ellipsizing runs
						// once; API levels below 16 only offer the older removal method name.
						if (Build.VERSION.SDK_INT < 16) {
							title.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							title.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
						title.setText(Util.multilineEllipsize(title, 2, TruncateAt.END));
						title.setLines(2);
					}
				});
			}

			// The new badge is only switched on, never off; its default comes from the layout.
			if (apps.get(i).isNew()) {
				viewList.get(i).findViewById(R.id.icon_new).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Scans the list in order and keeps Android apps whose id differs from the host app's id,
	 * stopping at RECOMMEND_FREE_APP_NUM. Example: A (Android), B (not Android), C (Android,
	 * host's id), D (Android), E (Android) gives [A, D]; E is never examined.
	 */
	private List<FreeApplication> getAndroidApps(FreeRecommended freeRecommended) {
		List<FreeApplication> apps = new ArrayList<GetHomeInfoEntity.FreeApplication>();
		for (FreeApplication app : freeRecommended.getList()) {
			if (app.isAndroidApp() && !DmmSdk.getSettings().getAppId().equals(app.getAppId())) {
				apps.add(app);
				if (apps.size() == RECOMMEND_FREE_APP_NUM) {
					break;
				}
			}
		}
		return apps;
	}

	/**
	 * Delegates to the one-argument form; the title is not used.
	 */
	private void forwardOlgDetail(String appId, String title) {
		forwardOlgDetail(appId);
	}

	/**
	 * When isEmpty reports the id as empty, nothing starts. With the store app installed, an
	 * ACTION_VIEW of the store's custom-scheme URI carries the app id and adult flag; otherwise
	 * the download page for the adult flag opens.
	 */
	private void forwardOlgDetail(String appId) {
		if (!DmmCommonUtil.isEmpty(appId)) {
			Intent intent = new Intent();
			try {
				// NameNotFoundExceptionを投げるために書いておく
				AppStoreUtil.getStoreAppPackageInfo(getContext());
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("dmmgamestore://netgame"));
				intent.putExtra("extrakeyAppId", appId);
				intent.putExtra("extrakeyIsAdult", DmmSdkCore.getSettings().isAdult());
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
	}

	/**
	 * Volley ImageCache backed by an in-memory LruCache measured in kilobytes, with its budget set
	 * to an eighth of the heap limit.
	 */
	public class LruCacheSample implements ImageCache {
		private LruCache<String, Bitmap> mMemoryCache;

		LruCacheSample() {
			// Get the Max available memory
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

			// Use 1/8th of the available memory for this memory cache.
			final int cacheSize = maxMemory / 8;

			// Example: a 64 MB heap limit gives 65536 KB and a cache budget of 8192 KB.
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				// A 100×100 ARGB_8888 bitmap has 400 row bytes, so it counts as 400 × 100 / 1024 =
				// 39 KB; bitmaps under 1 KB count as zero.
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// The cache size will be measured in kilobytes rather than
					// number of items.
					return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				}
			};

		}

		@Override
		public Bitmap getBitmap(String url) {
			// Keys are whatever ImageLoader supplies; a null result is a miss.
			return mMemoryCache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mMemoryCache.put(url, bitmap);
		}
	}

}

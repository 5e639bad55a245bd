package jp.galratix.android;

import android.content.Context;

import jp.co.dimage.android.BaseAdManager;
import jp.co.dimage.android.Constants;
import jp.co.dimage.android.Conversion;
import jp.co.dimage.android.ltv.LtvConversion;

public class AdManager implements Constants {
	private BaseAdManager baseAdManager = null;
	private Conversion conversion = null;
	private LtvConversion ltvConversion = null;

	/**
	 * The base manager is created first because the Conversion and the LtvConversion are built from it.
	 */
	public AdManager(Context context) {
		baseAdManager = new BaseAdManager(context);
		conversion = new Conversion(baseAdManager);
		ltvConversion = new LtvConversion(baseAdManager);
	}

	//////////////////////////
	//  get
	//////////////////////////
	public BaseAdManager getBaseAdManager() {
		// Returns the same instance that was handed to the Conversion.
		return baseAdManager;
	}

	//============================
	//  広告効果測定：Conversion
	//============================
	/**
	 * 広告効果測定のみを行います。
	 */
	public void sendConversion() {
		conversion.a();
	}

	/**
	 * 広告効果測定を行います。
	 *
	 * @param defaultSlot 広告識別情報
	 */
	public void sendConversion(String defaultSlot) {
		// Unlike the no-argument overload, this passes the slot with true and then calls g
		// afterwards.
		conversion.a(defaultSlot, true);
		conversion.g();
	}

	/**
	 * インストールのみの広告効果測定を行います。
	 *
	 * @param actionId 広告効果測定時に指定するアクションID
	 */
	public void sendConversionOnInstall(String actionId) {
		conversion.b(actionId);
	}

	/**
	 * 広告効果測定のコンバージョンページを表示します。
	 *
	 * @param defaultSlot 広告識別情報
	 */
	public void openConversionPage(String defaultSlot) {
		conversion.a(defaultSlot);
	}

	//////////////////////////
	//  LTVConversion
	//////////////////////////
	public void startConversionService() {
		ltvConversion.e();
	}
}

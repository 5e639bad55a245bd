/*
 * Base for parsed API replies: the constructor records the status code, reads the whole entity as
 * text, keeps that text as errorMessage when the status is not 2xx, then passes it to the
 * subclass's loadJson. When a context is present and the status is 405, the guest-upgrade flow
 * opens instead and loadJson is skipped.
 */
package com.galratix.asdk.api;

import android.app.Activity;
import android.content.Context;

import com.galratix.asdk.core.util.AppStoreUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public abstract class DmmResponse<T extends DmmRequest<?>> {

	private T sourceRequest;
	private int responseCode;
	private String errorMessage;
	private DmmApi api;
	private Context mContext;
	
	public DmmResponse(T sourceRequest, HttpResponse httpResponse, Context context) throws IOException {
		this.api = sourceRequest.getApi();
		this.sourceRequest = sourceRequest;
		responseCode = httpResponse.getStatusLine().getStatusCode();
		this.mContext = context;
		Log.d("Response Code: " + responseCode);
		String json = EntityUtils.toString(httpResponse.getEntity());
		Log.d(json);
		if (!isSuccess()) {
			//*** 失敗時
			//*** エラーメッセージ退避
			errorMessage = json;
		}
		if (mContext != null && responseCode == 405) {
			// The context must be an Activity here; any other Context fails the cast.
			AppStoreUtil.callGuestUpGrade((Activity) mContext);
		} else {
			// This call runs inside the superclass constructor, before subclass field
			// initializers, so a subclass field with an initializer would overwrite what loadJson
			// stored; it also runs for failures with the error text.
			loadJson(json);
		}
	}
	
	/**
	 * 通信の成否判定
	 * @return (true)送信成功 (false)送信失敗 
	 */
	public boolean isSuccess() {
		// Integer division groups codes by hundreds, e.g. 204 / 100 = 2 succeeds and 302 / 100 = 3
		// fails.
		return responseCode / 100 == 2;
	}

	public T getSourceRequest() {
		return sourceRequest;
	}

	DmmApi getApi() {
		return api;
	}

	protected abstract void loadJson(final String json);

	public int getResponseCode() {
		return responseCode;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	protected void setErrorMessage(String pErrorMessage) {
		errorMessage = pErrorMessage;
	}
}

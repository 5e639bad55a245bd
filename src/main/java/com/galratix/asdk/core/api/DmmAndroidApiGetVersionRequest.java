/*
 * Builds the AndroidApp.GetVersion request for one app. The constructor fixes the API name,
 * getParams sends the app id as a JSON object, and getDmmResponse wraps the HTTP answer in a
 * version response.
 */
package com.galratix.asdk.core.api;

import android.content.Context;

import com.galratix.asdk.api.DmmApi;

import java.io.IOException;
import java.util.Collections;

import net.arnx.jsonic.JSON;

import org.apache.http.HttpResponse;

/**
 * アプリの最新バージョンを AndroidApp API に問い合わせるリクエスト
 */
public class DmmAndroidApiGetVersionRequest extends DmmAndroidApiRequest<DmmAndroidApiGetVersionResponse> {

  /** API名 */
  private static final String MESSAGE = "AndroidApp.GetVersion";

  /** 問い合わせるアプリ */
  private final String appId;

  public DmmAndroidApiGetVersionRequest(DmmApi api, String appId) {
    super(api);
    this.appId = appId;
    setMessage(MESSAGE);
  }

  @Override
  protected String getParams() {
    // Encodes a one-key JSON object; AppStoreUtil passes the store app's package, giving
    // {"app_id":"com.galratix.app.store"}.
    return JSON.encode(Collections.singletonMap("app_id", appId));
  }

  @Override
  protected DmmAndroidApiGetVersionResponse getDmmResponse(HttpResponse response, Context context) throws IOException {
    return new DmmAndroidApiGetVersionResponse(this, response);
  }
}

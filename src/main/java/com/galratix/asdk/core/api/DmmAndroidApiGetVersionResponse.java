/*
 * Reads the AndroidApp.GetVersion answer. The super constructor hands the body to
 * loadResponseData, which decodes the JSON into a version code, a message and a redirect URL that
 * the getters expose.
 */
package com.galratix.asdk.core.api;

import java.io.IOException;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.apache.http.HttpResponse;

/**
 * AndroidApp API のバージョン情報
 */
public class DmmAndroidApiGetVersionResponse extends DmmAndroidApiResponse<DmmAndroidApiGetVersionRequest> {

  // 初期化子なし: loadResponseData はスーパークラスのコンストラクタから呼ばれる
  private int version;
  private String message;
  private String redirectUrl;

  public DmmAndroidApiGetVersionResponse(DmmAndroidApiGetVersionRequest sourceRequest, HttpResponse response)
      throws IOException {
    super(sourceRequest, response);
  }

  @Override
  protected void loadResponseData(String data) {
    Map<String, Object> map = JSON.decode(data);
    // Going through String.valueOf accepts the version as a JSON number or as a digit string, so
    // 12 and "12" both give 12. A missing key becomes "null", and parseInt then throws
    // NumberFormatException.
    version = Integer.parseInt(String.valueOf(map.get("version")));
    // The casts here throw ClassCastException if the value is present but not a JSON string.
    message = (String) map.get("message");
    redirectUrl = (String) map.get("redirect_url");
  }

  /** 最新のバージョンコード */
  public int getVersion() {
    return version;
  }

  public String getMessage() {
    return message;
  }

  public String getRedirectUrl() {
    return redirectUrl;
  }
}

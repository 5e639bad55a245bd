/*
 * Decodes the JSON-RPC reply to a DmmAndroidApiRequest into success and error state, and leaves
 * the payload to subclasses. loadJson maps the top-level JSON onto the private JsonObject holder
 * and records its event flag as apiSuccess. On success it passes the raw data text to the
 * subclass's loadResponseData, and otherwise it stores the error code. isApiSuccess therefore
 * tells whether subclass data was loaded, and getErrorCode is only set when it was not.
 */
package com.galratix.asdk.core.api;

import com.galratix.asdk.api.DmmResponse;
import com.galratix.asdk.core.Log;

import java.io.IOException;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONHint;

import org.apache.http.HttpResponse;

/**
 * アンドロイドJSONRPC用のレスポンスクラス
 * 
 * @param <T>
 *            レスポンスドキュメントの種類
 */
abstract class DmmAndroidApiResponse<T extends DmmAndroidApiRequest<?>> extends DmmResponse<T> {

  /** APIリクエスト自体の可否 */
  private boolean apiSuccess;
  /** エラーコード */
  private int errorCode;

  /**
   * コンストラクタ
   * 
   * @param sourceRequest
   *          value of sourceRequest
   * @param response
   *          value of response
   * @throws IOException
   *           レスポンスの読み込みに失敗した場合
   */
  public DmmAndroidApiResponse(T sourceRequest, HttpResponse response) throws IOException {
    super(sourceRequest, response, null);
  }

  /**
   * レスポンス JSON.
   */
  @Override
  protected void loadJson(String json) {
    // The top-level object is matched by the JSONHint names event, data and error on JsonObject.
    JsonObject o = JSON.decode(json, JsonObject.class);
    setApiSuccess(o.isEvent());
    // JSONの復元
    if (o.isEvent()) {
      Log.d(o.getData());
      loadResponseData(o.getData());
    } else {
      setErrorCode(o.getError());
    }
  }

  /**
   * レスポンスデータをパースする、サブクラスに任せる。
   * 
   * @param data
   *          パースするデータ
   */
  protected abstract void loadResponseData(String data);

  /**
   * APIが成功したかどうかを取得します。
   * 
   * @return APIが成功したかです。 リクエストを投げてこの値がfalseだったら取得失敗。
   */
  public boolean isApiSuccess() {
    return apiSuccess;
  }

  /**
   * APIが成功したかどうかを設定します。
   * 
   * @param apiSuccess
   *          APIが成功したかです。
   */
  protected void setApiSuccess(boolean apiSuccess) {
    this.apiSuccess = apiSuccess;
  }

  /**
   * エラーコードを取得します。
   * 
   * @return エラーコードです。
   */
  public int getErrorCode() {
    return errorCode;
  }

  /**
   * エラーコードを設定します。
   * 
   * @param errorCode
   *          エラーコードです。
   */
  protected void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }

  /**
   * レスポンスJSONのトップレベルを表すクラス
   */
  private class JsonObject {
    private String data;
    private int error;
    private boolean event;

    @JSONHint(name = "event")
    public boolean isEvent() {
      return event;
    }

    @JSONHint(name = "event")
    public void setEvent(boolean event) {
      this.event = event;
    }

    /**
     * serialized = true makes JSONIC treat data as JSON text rather than a decoded structure,
     * which is why it fits in a String and subclasses parse it themselves.
     */
    @JSONHint(name = "data", serialized = true)
    public String getData() {
      return data;
    }

    @JSONHint(name = "data", serialized = true)
    public void setData(String data) {
      this.data = data;
    }

    @JSONHint(name = "error")
    public int getError() {
      return error;
    }

    @JSONHint(name = "error")
    public void setError(int error) {
      this.error = error;
    }
  }

}

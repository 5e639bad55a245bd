/*
 * Builds the signed POST body for a JSON-RPC style Android API call and sends it to one fixed
 * endpoint. The constructor sets the HTTP method to POST. getBaseUri supplies the endpoint, while
 * buildEndpoint and signRequest add nothing, so the whole call is carried in the form body.
 * preparePostOrPutRequest gathers the message given to setMessage, the fixed app id and the JSON
 * text from getParams, which subclasses override. It then appends a hex HMAC of that JSON as
 * authkey and form-encodes everything as UTF-8.
 */
package com.galratix.asdk.core.api;

import android.net.Uri;

import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.api.DmmRequest;
import com.galratix.asdk.core.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

/**
 * アンドロイド端末向けのAPIにアクセスするための情報を有したリクエストクラス<br>
 * 
 * @param <T>
 *            レスポンスがパースされたあとのオブジェクトのクラス
 */
abstract class DmmAndroidApiRequest<T extends DmmAndroidApiResponse<?>> extends DmmRequest<T> {
  /** HMACシグネチャ生成に利用するキー */
  protected static final String AUTH_KEY = "YOUR_AUTH_KEY";
  /** HMACシグネチャ生成に利用するアルゴリズム名 */
  protected static final String AUTH_METHOD = "HmacSHA256";
  /** APIエンドポイント */
  protected static final String END_POINT = "https://www.service.example/service/-/json/=/method=AndroidApp";
  /** API投げるときのappidパラメータ */
  protected static final String APP_ID = "YOUR_APP_ID";
  /**
   * HEXを生成するときに必要な16進数の配列
   */
  protected static final char[] hexArray = "0123456789abcdef".toCharArray();

  /** メッセージ */
  private String message;

  /**
   * コンストラクタ
   * 
   * @param api
   */
  public DmmAndroidApiRequest(DmmApi api) {
    super(api);
    // POST is set so the request carries a body, because preparePostOrPutRequest receives an
    // entity-enclosing request and places every parameter there.
    setMethod("POST");
  }

  /**
   * 親クラスのメソッドをオーバーライド<br>
   * エンドポイントをベースURIとして返す。
   */
  @Override
  protected Uri.Builder getBaseUri() {
    // Each call parses the endpoint again and returns a new builder, so anything appended to one
    // builder does not reach later requests.
    return Uri.parse(END_POINT).buildUpon();
  }

  /**
   * 親クラスのメソッドをオーバーライド<br>
   * 物理エンドポイントが不要なので空にしている。
   */
  @Override
  protected void buildEndpoint(Uri.Builder uri) {
  }

  /**
   * 親クラスのメソッドをオーバーライド<br>
   * ここにJSONRPCで使うパラメータ系の処理を書いていく。
   */
  @Override
  protected void preparePostOrPutRequest(HttpEntityEnclosingRequestBase request) throws UnsupportedEncodingException {
    // Body order is message, appid, params, authkey, and message is null if setMessage was never
    // called.
    List<NameValuePair> post = new ArrayList<NameValuePair>();
    // メッセージ部分
    post.add(new BasicNameValuePair("message", getMessage()));
    // アプリID
    post.add(new BasicNameValuePair("appid", APP_ID));

    // パラメータ部分
    String params = getParams();
    post.add(new BasicNameValuePair("params", params));

    // パラメータのHMACシグネチャをauthkeyとして付与する
    try {
      // The MAC covers only the params string, so message and appid are not protected by authkey.
      final SecretKeySpec key = new SecretKeySpec(AUTH_KEY.getBytes(), AUTH_METHOD);
      final Mac mac = Mac.getInstance(AUTH_METHOD);
      mac.init(key);

      // A 32-byte HmacSHA256 digest becomes 64 lowercase hex characters through bytesToHex.
      final String authKey = bytesToHex(mac.doFinal(params.getBytes()));
      post.add(new BasicNameValuePair("authkey", authKey));
    } catch (NoSuchAlgorithmException e) {
      // Both checked exceptions are rethrown unchecked because the algorithm name and key are
      // constants, and this method declares only UnsupportedEncodingException.
      throw new RuntimeException(e);
    } catch (InvalidKeyException e) {
      throw new RuntimeException(e);
    }

    // デバッグ用ログ
    for (NameValuePair prm : post) {
      Log.d(prm.getName() + " -> " + prm.getValue());
    }
    // UTF-8 is passed explicitly so that Japanese message text and JSON are percent-encoded as
    // UTF-8 in the form body.
    request.setEntity(new UrlEncodedFormEntity(post, "UTF-8"));
  }

  /**
   * 親クラスのメソッドをオーバーライド<br>
   * 特に必要ないのでそのまま通す。
   * 
   */
  @Override
  protected void signRequest(HttpRequestBase request) {
  }

  /**
   * JSONのパラメーターの文字列を返す。<br>
   * 基底クラスでは空文字を返す。
   * 
   * @return JSONのパラメーターの文字列
   */
  protected String getParams() {
    // The empty default is still signed, so a subclass that does not override this sends the HMAC
    // of an empty string as authkey.
    return "";
  }

  /** メッセージを取得します。 */
  protected String getMessage() {
    return message;
  }

  /** メッセージをセットします。 */
  protected void setMessage(String message) {
    this.message = message;
  }

  /**
   * byte配列を16進文字列に変換します。
   * 
   * @param bytes
   *          bytes
   * @return bytes to hex string
   */
  private static String bytesToHex(byte[] bytes) {
    char[] hexChars = new char[bytes.length * 2];
    for (int j = 0; j < bytes.length; j++) {
      // Masking with 0xFF turns a signed byte such as -93 into 163, so the lookups below only
      // index hexArray with 0 to 15.
      int v = bytes[j] & 0xFF;
      // For 163, v >>> 4 is 10, giving 'a', and v & 0x0F is 3, giving '3', so this byte writes
      // "a3" at positions 2j and 2j+1.
      hexChars[j * 2] = hexArray[v >>> 4];
      hexChars[j * 2 + 1] = hexArray[v & 0x0F];
    }
    return new String(hexChars);
  }
}

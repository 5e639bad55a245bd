/*
 * Sandbox login screen that reads an id and password, posts them through LoginConnection along
 * with fixed extra fields, and handles the reply. Its layout, views and strings are looked up by
 * name at runtime through getResId. Two intent extras drive it. loginActivityRefererUserOnResult
 * decides whether a result is set for the caller. extrakeyGuestMode switches the announce text,
 * hides the save-id box, picks the store that receives the ids, and inverts the grade check. A
 * successful reply goes to loginSuccessProc, which saves data and finishes. API and network errors
 * put the message into the caller's result and close the loading dialog.
 */
package com.galratix.asdk.core.sandbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.core.sandbox.entity.GuestSandboxUserInfo;
import com.galratix.asdk.core.sandbox.entity.SandboxUserInfo;
import com.galratix.asdk.core.sandbox.entity.SaveLoginInfo;
import com.galratix.asdk.core.sandbox.login.DmmApiError;
import com.galratix.asdk.core.sandbox.login.DmmListener;
import com.galratix.asdk.core.sandbox.login.LoginConnection;
import com.galratix.asdk.core.sandbox.login.LoginResult;
import com.galratix.asdk.core.sandbox.util.DmmCommonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * サンドボックス環境のログイン画面を表すActivityクラス。
 * 
 */
public class DmmSandboxLoginActivity extends Activity implements View.OnClickListener {

    /** ログインボタン */
    private ImageButton loginButton;

    /** 閉じるボタン */
    private Button closeBtn;

    /** ログインID */
    private EditText loginText;

    /** パスワード */
    private EditText passwordText;

    private String loginId;

    private String pass;

    private ProgressDialog progressDialog;

    /**
     * Sent as loginErrorMessageFromPortalApp when the user closes the screen or presses back.
     */
    public final static String CANCELD_LOGIN = "CANCELD_LOGIN";
    public final static String LOGIN_SUCCESS = "ログインしました。";
    public final static String LOGOUT_OFF = "ログアウト済みです。";
    public final static String LOGOUT_SUCCESS = "ログアウトしました。";

    /** 親アクティビティが返り値を必要としているのか。 */
    private boolean useOnResult;

    /** ゲストかどうかを判断する */
    private boolean isGuestMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIdentifier returns 0 when no resource of that name and type exists in this package,
        // so a renamed layout, id or string fails only at runtime.
        int infId = getResId("activity_sandbox_login", "layout");
        View infView = getLayoutInflater().inflate(infId, null);
        setContentView(infView);

        // Must run after setContentView, because findViewById searches the layout inflated just
        // above.
        initViews();

        Intent intent = getIntent();
        // 親アクティビティが返り値を必要としているかどうかを取ってくる。
        useOnResult = intent.
                getBooleanExtra("loginActivityRefererUserOnResult", false);

        // ゲストかどうかの判断を返す
        isGuestMode = intent.getBooleanExtra("extrakeyGuestMode", false);

        // In guest mode the save-ID checkbox is hidden, no saved ID is restored, and none is saved.
        if (isGuestMode) {
            // ゲストログイン画面の文言を書き換える
            TextView tv = ((TextView) findViewById(getResId("loginAnnounce", "id")));
            tv.setText(getString(getResId("sandbox_guest_login_announce", "string")));
            // ID保存機能はなくす
            findViewById(getResId("loginChkSaveId", "id")).setVisibility(View.GONE);
        } else {
            // [ログインID保存]状態の更新
            updateSaveLoginStatus();
        }
    }

    /**
     * Looks names up in the app's own package, so the host app has to ship these layout, id and
     * string resources.
     */
    private int getResId(String resName, String defName) {
        return getResources().getIdentifier(resName, defName, getPackageName());
    }

    /**
     * 各種ビューを初期化する。
     */
    private void initViews() {
        // loginボタン
        loginButton = (ImageButton) findViewById(getResId("loginButton", "id"));
        loginButton.setOnClickListener(this);
        // 閉じるボタン
        closeBtn = (Button) findViewById(getResId("closebutton", "id"));
        closeBtn.setOnClickListener(this);

        loginText = (EditText) findViewById(getResId("loginId", "id"));
        passwordText = (EditText) findViewById(getResId("loginPassword", "id"));

    }

    /**
     * ButtonクリックEvent処理を記述する。 イベントが起きたViewを引数に取り、そのView毎に処理をする。
     */
    @Override
    public void onClick(View v) {
        // ログインボタン
        if (v.getId() == getResId("loginButton", "id")) {

            try {
                // Any exception from login is printed and swallowed, and the screen stays open.
                login();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 閉じるボタン
        } else if (v.getId() == getResId("closebutton", "id")) {
            // Without useOnResult no result is set, so the caller sees the default RESULT_CANCELED
            // with no data.
            if (useOnResult) {
                Intent intent = new Intent();
                intent.putExtra("loginErrorMessageFromPortalApp", CANCELD_LOGIN);
                setResult(RESULT_CANCELED, intent);
            }
            finish();
        }
    }

    /**
     * 端末が[戻る]ボタンを押された際の処理を記述する。<br>
     * 親アクティビティが返り値を必要としていれば、キャンセルを返す。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 戻るボタン
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Only the result is set here; returning super.onKeyDown leaves the platform's default
            // back handling to close the screen.
            if (useOnResult) {
                Intent intent = new Intent();
                intent.putExtra("loginErrorMessageFromPortalApp", CANCELD_LOGIN);
                setResult(RESULT_CANCELED, intent);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * ログイン時の処理。<br>
     * 入力したloginId、passwordをAPI経由で検証して、OKだったら画面を閉じ、NGだったらエラーメッセージを表示する。
     */
    private void login() {
        // Kept in fields because loginSuccessProc later returns loginId as the inputId extra.
        loginId = loginText.getText().toString();
        pass = passwordText.getText().toString();

        // IDとパスワードが入力されたら、サーバにデータを投げる
        if (!DmmCommonUtil.isEmpty(loginId) && !DmmCommonUtil.isEmpty(pass)) {

            // APIを叩く
            Map<String, String> params = new HashMap<String, String>();
            // 入力したｌｏｇｉｎＩｄ
            params.put("loginId", loginId);
            // パスワード
            params.put("password", pass);

            // These five entries are fixed on every attempt; only loginId and password come from
            // the form.
            params.put("jpStatus", "1");
            params.put("isAdult", "1");
            // リモートアドレス
            params.put("remoteAddress", "");
            // dmmportal固定値
            params.put("loginKind", "dmmportal");
            // httpAcceptLanguage
            params.put("httpAcceptLanguage", "ja");

            DmmListener<LoginResult> dmmListener = new DmmListener<LoginResult>() {

                // 正常のレスポンス時に動作します。
                @Override
                public void onResponse(LoginResult response) {

                    // The grade check applies only when the development mode is guest_sandbox or
                    // guest_release, and every other mode accepts the login as is.
                    if (!"guest_sandbox".equals
                            (DmmSdk.getSettings().getDevelopmentMode()) &&
                            !"guest_release".equals
                            (DmmSdk.getSettings().getDevelopmentMode())) {
                        loginSuccessProc(response);
                    } else {
                        // 会員判断(戻り値のgradeを見る)
                        String grade = response.getData().getGrade();
                        // A failed grade check keeps the screen open and sets no result; the user
                        // stays until they retry or leave.
                        if (checkGrade(grade)) {
                            loginSuccessProc(response);
                        } else {
                            // AlertDialog表示
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    DmmSandboxLoginActivity.this);
                            alertDialog.setTitle(getString(getResId(
                                    "sandbox_error_grade_check_title", "string")));

                            // The message follows the screen's mode: in guest mode the grade was
                            // not "1", and in member mode it was "1".
                            if (isGuestMode) {
                                // 会員ログインしているのにゲストログイン
                                alertDialog.setMessage(getString(getResId(
                                        "sandbox_error_grade_check_member", "string")));

                            } else {
                                // ゲストログインしているのに会員ログイン
                                alertDialog.setMessage(getString(getResId(
                                        "sandbox_error_grade_check_guest", "string")));

                            }
                            // Because the dialog cannot be cancelled, its OK button is the way
                            // out, and that button closes the loading dialog.
                            alertDialog.setCancelable(false);

                            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ローディングを閉じる
                                    dismissLoading();
                                }
                            });
                            alertDialog.show();
                        }
                    }

                }

                // エラーのレスポンス時に動作します。
                @SuppressLint("NewApi")
                @Override
                public void onErrorResponse(DmmApiError error) {

                    // The on-screen text comes from a DmmApiError rebuilt from the code alone,
                    // while the result below carries the original error's message.
                    DmmApiError dmmApiError = new DmmApiError(error.getErrorCode());

                    TextView tv = (TextView) findViewById(getResId("loginAnnounce", "id"));
                    tv.setText(dmmApiError.getErrorMessage());

                    // 親アクティビティが返り値を必要としているなら
                    // The result is set before the finish below, which hands it on.
                    if (useOnResult) {
                        Intent intent = new Intent();
                        intent.putExtra("loginErrorMessageFromPortalApp", error.getErrorMessage());
                        setResult(RESULT_CANCELED, intent);
                    }

                    // エラーURLがある場合
                    String url = error.getErrorUrl();

                    // A non-empty error URL opens in a browser and ends this screen.
                    // dismissLoading below still runs after that.
                    if (!url.isEmpty()) {
                        // ブラウザを起動
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        // ログインActivityを終了
                        finish();
                    }

                    dismissLoading();
                }
            };

            // エラー
            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError response) {

                    // Network-level failures only set the caller's result and close the dialog;
                    // the announce text is left unchanged and the screen stays open.
                    response.printStackTrace();

                    // 親アクティビティが返り値を必要としているなら
                    if (useOnResult) {
                        Intent intent = new Intent();
                        intent.putExtra("loginErrorMessageFromPortalApp", response.getMessage());
                        setResult(RESULT_CANCELED, intent);
                    }

                    dismissLoading();
                }
            };

            // 「読み込み中」のダイアログを表示
            showLoading();
            LoginConnection<LoginResult> loginConn = new LoginConnection<LoginResult>(this, params,
                    LoginResult.class, dmmListener, errorListener);
            loginConn.connection();

            // IDかpassを入れていない場合
        } else {
            // With an empty id or password nothing is sent and no result is set; the user stays on
            // the screen and sees the empty-field message.
            TextView tv = (TextView) findViewById(getResId("loginAnnounce", "id"));
            tv.setText(getString(getResId("sandbox_login_empty", "string")));
            dismissLoading();
        }
    }

    /**
     * saveLoginId runs on every member success. Ids are stored only when the caller wants a result, in
     * the guest or member store chosen by mode, and the authentication activity reads them back
     * from there.
     */
    private void loginSuccessProc(LoginResult response) {
        // ログイン成功の場合、ログインIDをセーブする
        if (!isGuestMode) {
            saveLoginId();
        }

        // 親アクティビティが返り値を必要としているなら
        if (useOnResult) {
            // Userのインスタンスを取得
            SandboxUserInfo userInfo = null;
            GuestSandboxUserInfo guestUserInfo = null;

            String uniqueId = response.getData().getUniqueId();
            String secureId = response.getData().getSecureId();

            // uniqueIdとsecureIdを保存
            if (isGuestMode) {
                guestUserInfo = new GuestSandboxUserInfo(this);
                guestUserInfo.setUniqueId(uniqueId);
                guestUserInfo.setSecureId(secureId);
            } else {
                userInfo = new SandboxUserInfo(this);
                userInfo.setUniqueId(uniqueId);
                userInfo.setSecureId(secureId);
            }

            // Only the typed login id goes back in the intent; the unique and secure ids travel
            // through the stores written above.
            Intent intent = new Intent();
            intent.putExtra("inputId", loginId);
            setResult(RESULT_OK, intent);
        }

        // The application context lets the toast outlive this activity, which finishes two lines
        // later.
        Toast.makeText(getApplicationContext(), LOGIN_SUCCESS, Toast.LENGTH_LONG).show();
        dismissLoading();
        finish();
    }

    /**
     * ログインID保存チェックボックスの選択状態に応じて、ログインID を保存する。
     */
    private void saveLoginId() {
        CheckBox loginChkSaveIdBtn = null;
        loginChkSaveIdBtn = (CheckBox) findViewById(getResId("loginChkSaveId", "id"));
        boolean isChecked = loginChkSaveIdBtn.isChecked();

        // [ログインID保存] 状態
        SaveLoginInfo info = new SaveLoginInfo(getApplicationContext());
        // The id is stored only when the box is ticked and the field is non-empty; otherwise any
        // earlier saved id is cleared with null, and the tick state is saved in either case.
        if (isChecked && !DmmCommonUtil.isEmpty(loginText.getText().toString())) {
            info.setSaveLoginId(loginText.getText().toString());
        } else {
            info.setSaveLoginId(null);
        }
        // ログインID保存チェックボックスの選択状態
        info.setSaveLoginIdCheck(isChecked);
    }

    /**
     * [ログインID保存] の状態に応じて、表示の更新を行う。
     */
    private void updateSaveLoginStatus() {

        SaveLoginInfo info = new SaveLoginInfo(getApplicationContext());
        CheckBox loginChkSaveIdBtn = (CheckBox) findViewById(getResId("loginChkSaveId", "id"));
        // This local variable shadows the field of the same name but points at the same view,
        // because both look up the loginId id.
        EditText loginText = (EditText) findViewById(getResId("loginId", "id"));

        if (info.getSaveLoginIdCheck()) {
            loginChkSaveIdBtn.setChecked(true);
        } else {
            loginChkSaveIdBtn.setChecked(false);
        }

        // IDが保存されている場合には復元する
        String tmpId = info.getSaveLoginId();
        // The saved id is shown only when the restored tick state is on; otherwise the field is
        // blanked.
        if (loginChkSaveIdBtn.isChecked() && !DmmCommonUtil.isEmpty(tmpId)) {
            loginText.setText(tmpId);
        } else {
            loginText.setText("");
        }
    }

    /**
     * Loading Dialog を表示します。
     */
    protected void showLoading() {

        // The dialog is created once per activity and reused, so a second login attempt only calls
        // show again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(DmmSandboxLoginActivity.this);
            // デフォルトテキスト
            progressDialog.setMessage(getString(getResId("sandbox_dialog_msg_loading", "string")));
            // 画面外タッチでキャンセルしない
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    /**
     * dismissLoading<br>
     * 表示されたLoading Dialog を閉じます。
     */
    protected void dismissLoading() {
        // The null check lets this run before showLoading has ever created the dialog, as on the
        // empty-field path.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 会員判断<br>
     * ログインAPIから返ってきたgradeを見て、会員ログイン時、ゲストログイン時を判断する。
     * 
     * @param grade 戻り値のgradeの値
     * @return boolean boolean値
     */
    private boolean checkGrade(String grade) {
        // Example: in guest mode grade "1" returns true and any other value returns false; in
        // member mode "1" returns false, while null or any other value returns true.
        boolean ret = true;
        // 会員ログインしているのにゲストログイン時
        if (isGuestMode) {
            if (!"1".equals(grade)) {
                ret = false;
            }
            // ゲストログインしているのに会員ログイン時
        } else {
            if ("1".equals(grade)) {
                ret = false;
            }
        }
        return ret;
    }

}

/*
 * Gatekeeper activity for sandbox login. If a member unique id is already stored and guest mode is
 * off, it finishes at once with RESULT_OK. Otherwise, if it was started with ACTION_SEND, it opens
 * DmmSandboxLoginActivity for a result. The guest flag read from the extrakeyGuestMode extra is
 * kept in a field and forwarded to the login screen. After login it decides whether the guest or
 * the member store is checked for a unique id. A non-empty id passes the login result back as
 * RESULT_OK, and every other outcome returns RESULT_CANCELED with the login screen's error
 * message.
 */
package com.galratix.asdk.core.sandbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galratix.asdk.core.Log;
import com.galratix.asdk.core.sandbox.entity.GuestSandboxUserInfo;
import com.galratix.asdk.core.sandbox.entity.SandboxUserInfo;
import com.galratix.asdk.core.sandbox.util.DmmCommonUtil;

/**
 * DmmSandboxAuthenticationActivityクラス<br>
 * 認証を行う場合にログイン画面を起動し、ログイン画面からのレスポンスを処理する。
 * 
 */
public class DmmSandboxAuthenticationActivity extends Activity {

    /**
     * Kept as a field because onActivityResult needs the mode that onCreate read from the
     * launching intent.
     */
    private boolean isGuestMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ゲストモードかどうかを取得する
        isGuestMode = getIntent().getBooleanExtra("extrakeyGuestMode", false);

        SandboxUserInfo userInfo = new SandboxUserInfo(this);
        String uniqueId = userInfo.getUniqueId();

        // userIdがあり、isGuestModeでなければログイン不要
        if ((!DmmCommonUtil.isEmpty(uniqueId)) && (!isGuestMode)) {
            setResult(RESULT_OK);
            finish();
        } else if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
            // ACTION_SENDで起動された場合のみ有効
            Intent intent = new Intent(this, DmmSandboxLoginActivity.class);
            intent.setAction(Intent.ACTION_SEND);
            // Makes the login screen report through setResult; without this flag that screen
            // finishes on success without setting any result.
            intent.putExtra("loginActivityRefererUserOnResult", true);
            // 値を引き継いでloginActivityを起動する
            intent.putExtra("extrakeyGuestMode", isGuestMode); // trueで有れば、ゲスト用処理

            // ログイン画面を起動する
            startActivityForResult(intent, 3);
        }

    }

    /**
     * ログイン画面から戻った際の処理を記述する。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case 3:
                SandboxUserInfo userInfo = null;
                GuestSandboxUserInfo guestUserInfo = null;
                String uniqueId = "";

                // The unique id is read back from storage, not from the returned intent, because
                // the login screen returns only inputId and writes the unique id into the guest or
                // member store.
                if (resultCode == RESULT_OK) {
                    if (isGuestMode) {
                        guestUserInfo = new GuestSandboxUserInfo(this);
                        uniqueId = guestUserInfo.getUniqueId();
                    } else {
                        userInfo = new SandboxUserInfo(this);
                        uniqueId = userInfo.getUniqueId();
                    }
                }

                // An OK result whose stored id is empty still counts as failure and is logged
                // separately below.
                if ((resultCode == RESULT_OK) && (!DmmCommonUtil.isEmpty(uniqueId))) {
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    if (resultCode == RESULT_OK) {
                        Log.d("DMMGAME DMMDEFINE REQ_CODE_SANDBOX_LOGIN");
                    } else {
                        Log.d("DMMGAME DMMDEFINE REQ_CODE_SANDBOX_LOGIN RESULT_NG");
                    }
                    // 失敗のメッセージを返す
                    returnErrorCode(data != null ? data.getStringExtra("loginErrorMessageFromPortalApp") : null);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void returnErrorCode(String errorMessage) {
        Intent intent = new Intent();

        // Uses the same extra key as the login screen, so the caller reads the message the same
        // way from either activity.
        intent.putExtra("loginErrorMessageFromPortalApp", errorMessage);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

}

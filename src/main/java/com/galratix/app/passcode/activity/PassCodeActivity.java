/*
 * Lock screen that lets the user through only after a four-digit entry matches the stored value.
 * onCreate starts LoadPasscodeTask; the loaded text is kept in currentPasscode, and a failed load
 * turns the use flag off and closes the screen. Each completed entry goes through DataUtil.getHash
 * and is compared with that text. A match finishes with RESULT_OK, and anything else shows an
 * error and clears the keypad. Cancel and the back key move the whole task to the background
 * instead of finishing.
 */
package com.galratix.app.passcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.galratix.app.common.DmmCommonUtil;
import com.galratix.app.common.R;
import com.galratix.app.passcode.LoadPasscodeCallBack;
import com.galratix.app.passcode.LoadPasscodeTask;
import com.galratix.app.passcode.PassCodeCallBack;
import com.galratix.app.passcode.PassCodeLibrary;
import com.galratix.app.passcode.PassCodeView;
import com.galratix.app.util.DataUtil;

public class PassCodeActivity extends Activity implements PassCodeCallBack, LoadPasscodeCallBack {

    /**
     * Optional toast text for cancel, taken from the "passcodeCancelMsg" extra.
     */
    private String cancelMsg;
    /**
     * The value read from the file; it stays null until the background load completes.
     */
    private String currentPasscode;
    private PassCodeView pcv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.passcode);

        this.cancelMsg = this.getIntent().getStringExtra("passcodeCancelMsg");

        LoadPasscodeTask loadPasscodeTask = new LoadPasscodeTask(this, this);
        loadPasscodeTask.execute();

        this.pcv = (PassCodeView)this.findViewById(R.id.passcodePassCodeView);
        this.pcv.setCallBackClass(this);

    }

    /*********************************************************
     * LoadPasscodeCallback
     ********************************************************/

    @Override
    public void passcodeFileLoadCompletion(String value) {

        // パスコードファイルから読み込み成功

        // 現在のパスコードを保存
        this.currentPasscode = value;

    }

    @Override
    public void passcodeFileLoadFailed() {

        // パスコードファイルから読み込み失敗

        // 利用フラグをfalseにしてアクティティを終了
        PassCodeLibrary pcl = new PassCodeLibrary(this);
        // No result is set before finish(), so the caller receives RESULT_CANCELED.
        pcl.setUsePassLock(0);
        this.finish();

    }

    /*********************************************************
     * PassCodeCallback
     ********************************************************/

    @Override
    public void onPassCodeInputCompletion(String passcode) {

        String encryptedPasscode = DataUtil.getHash(passcode);

        // パスコードのチェック（空の場合はパスコードエラー）
        if(DmmCommonUtil.isEmpty(this.currentPasscode) || DmmCommonUtil.isEmpty(encryptedPasscode)) {
            this.pcv.setMessage("パスコードが違います。");
            this.pcv.resetPasscode();
            return;
        }

        if(this.currentPasscode.equals(encryptedPasscode)) {
            // パスコードが一致した場合
            Intent result = this.getIntent();
            // Returns the launching intent unchanged as the result data.
            this.setResult(Activity.RESULT_OK, result);
            this.finish();
        } else {
            // パスコードが不一致
            this.pcv.setMessage("パスコードが違います。");
            this.pcv.resetPasscode();
        }

    }

    @Override
    public void onCancelPassCodeInput() {

        String msg;

        // パスコード入力キャンセル
        if(DmmCommonUtil.isEmpty(this.cancelMsg)) {
            msg = "ExampleAppの起動をキャンセルしました";
        } else {
            msg = this.cancelMsg;
        }

        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        // The task goes to the background without finishing, so this screen is still on top when
        // the user comes back.
        this.moveTaskToBack(true);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean isResult = true;

        //戻るボタン
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            this.moveTaskToBack(true);
        }else {
            isResult = super.onKeyDown(keyCode, event);
        }

        return isResult;

    }

}

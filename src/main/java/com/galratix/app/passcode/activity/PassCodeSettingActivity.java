/*
 * Screen that either sets a new passcode or removes the stored one, chosen by the
 * "settingPassCodeIsSettingFlag" extra, where true (the default) means set. In set mode, the value
 * from DataUtil.getHash for the first entry is kept, a timer clears the keypad, and a matching
 * second entry is written to "UserData" by SavePasscodeTask. In remove mode, the entry is compared
 * with the file's content, and a match deletes the file through DeletePasscodeTask. Each task
 * result and each cancel writes all three PassCodeLibrary flags and finishes; the use flag becomes
 * 1 only after a successful save, a failed delete, or a cancel in remove mode.
 */
package com.galratix.app.passcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.galratix.app.common.DmmCommonUtil;
import com.galratix.app.common.FileUtil;
import com.galratix.app.common.R;
import com.galratix.app.passcode.DeletePasscodeCallBack;
import com.galratix.app.passcode.DeletePasscodeTask;
import com.galratix.app.passcode.PassCodeCallBack;
import com.galratix.app.passcode.PassCodeLibrary;
import com.galratix.app.passcode.PassCodeView;
import com.galratix.app.passcode.SavePasscodeCallBack;
import com.galratix.app.passcode.SavePasscodeTask;
import com.galratix.app.util.DataUtil;

/**
 * パスコードのロックか解除をする設定アクティビティ
 *
 */
public class PassCodeSettingActivity extends Activity implements PassCodeCallBack, SavePasscodeCallBack,
        DeletePasscodeCallBack, Runnable {

    /** インターバル */
    private final long handlerTime = 100;
    /** カウント回数 */
    private final int flagCounts = 5;

    /** パスコード表示画面 */
    private PassCodeView passCodeView;
    /** 設定中かロック解除中のフラグ */
    private boolean isConfigured;
    /** 入力回数 */
    private int inputCount;
    /** カウント開始フラグ */
    private boolean isStartCount;
    /** 経過時間 */
    private int timeCount;

    /**
     * Set mode only: the value getHash returned for the first entry, which the confirming entry is
     * compared with.
     */
    private String currentPasscode;

    /**
     * Runs run() as a repeating 100 ms timer on the thread that created it in onCreate.
     */
    private Handler handler;

    /**
     * コンストラクタ
     */
    public PassCodeSettingActivity() { }

    /**
     * アクティビティ生成時
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.passcode_setting);

        Intent intent = this.getIntent();
        // true selects setting a new passcode, and false selects removing the stored one.
        this.isConfigured = intent.getBooleanExtra("settingPassCodeIsSettingFlag", true);
        // PassCodeActivity uses this extra as cancel text, but here it replaces the on-screen
        // description.
        String discription = intent.getStringExtra("passcodeCancelMsg");

        this.inputCount = 0;
        this.passCodeView = (PassCodeView)this.findViewById(R.id.passcodeSettingPassCodeView);
        this.passCodeView.setCallBackClass(this);

        // 画面上の説明文言を設定
        TextView description = (TextView)this.findViewById(R.id.passcodeSettingDiscription);
        // Without that extra, the description falls back to a string for the current mode.
        if(DmmCommonUtil.isEmpty(discription)) {
            if (this.isConfigured) {
                discription = getString(R.string.app_pref_passcode_description_current_on);
            } else {
                discription = getString(R.string.app_pref_passcode_description_current_off);
            }
        }

        description.setText(discription);

        // ハンドラを設定
        this.handler = new Handler();
    }

    /**
     * パスコード入力完了時
     *
     * 初回入力のパスコードをメンバ変数に保存し再度入力
     * 二回目の入力は初回入力結果と比較して一致した場合にパスコードを保存
     *
     */
    @Override
    public void onPassCodeInputCompletion(String passcode) {

        String passcodeHash = DataUtil.getHash(passcode);
        if (this.isConfigured) {
            // パスコードの新規設定の場合
            setPasscode(passcodeHash);
        } else {
        	// 解除の場合
        	unsetPasscode(FileUtil.readFileFromPhone(this, "UserData"), passcodeHash);
		}

    }

    /**
     * 'x'ボタン押下時
     *
     */
    @Override
    public void onCancelPassCodeInput() {
        cancelPassCodeInput();
    }

    /**
     * パスコード保存成功時
     *
     * ライブライリクラスに設定を保存
     *
     */
    @Override
    public void passcodeSaveCompletion() {

        // 設定保存のトースートを表示させる
        Toast.makeText(this, "設定を保存しました。", Toast.LENGTH_LONG).show();

        PassCodeLibrary pcl = new PassCodeLibrary(this);
        pcl.setUsePassLock(1);
        // Marks the lock as in use, with both release flags false, which their Javadoc calls
        // locked.
        pcl.setAppReleaseLock(false);
        pcl.setReleasePassLock(false);

        this.setResult(Activity.RESULT_OK);
        this.finish();

    }

    /**
     * パスコード保存失敗時
     *
     * ライブライリクラスにフラグ値を設定
     *
     */
    @Override
    public void passcodeSaveFailed() {

        // 保存失敗のトーストを表示させる
        Toast.makeText(this, "ファイルの保存に失敗しました。", Toast.LENGTH_LONG).show();

        PassCodeLibrary pcl = new PassCodeLibrary(this);
        // A failed save leaves the lock unused and sets the after-return flag back to its default
        // of true.
        pcl.setUsePassLock(0);
        pcl.setAppReleaseLock(true);
        pcl.setReleasePassLock(false);

        this.setResult(Activity.RESULT_CANCELED);
        this.finish();

    }

    @Override
    public void passcodeDeleteCompletion() {

        // 設定保存のトースートを表示させる
        Toast.makeText(this, "設定を保存しました。", Toast.LENGTH_LONG).show();

        PassCodeLibrary pcl = new PassCodeLibrary(this);
        // After deletion, the flags match the save-failure state: not in use, with the
        // after-return flag true.
        pcl.setUsePassLock(0);
        pcl.setAppReleaseLock(true);
        pcl.setReleasePassLock(false);

        this.setResult(Activity.RESULT_OK);
        this.finish();

    }

    @Override
    public void passcodeDeleteFailed() {

        // 保存失敗のトーストを表示させる
        Toast.makeText(this, "ファイルの保存に失敗しました。", Toast.LENGTH_LONG).show();

        PassCodeLibrary pcl = new PassCodeLibrary(this);
        // A failed delete keeps the use flag at 1, the same as cancelling remove mode.
        pcl.setUsePassLock(1);
        pcl.setAppReleaseLock(true);
        pcl.setReleasePassLock(false);

        this.setResult(Activity.RESULT_CANCELED);
        this.finish();

    }

    /**
     * 戻るキー押下時
     *
     * パスコード入力をキャンセルする
     *
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean isResult = true;

        // 戻るボタン
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Back acts like the cancel button and finishes the screen.
            this.cancelPassCodeInput();
            isResult = false;
        }else {
            isResult = super.onKeyDown(keyCode, event);
        }

        return isResult;

    }

    /**
     * パスコード設定
     *
     * @param passcode
     *            入力されたパスコード
     */
    private void setPasscode(String passcode) {

        // First entry: store it, ask for confirmation, and start the timer that clears the four
        // masked digits, because the keypad ignores further digits until it is reset.
        if(this.inputCount == 0) {

            this.currentPasscode = passcode;

            this.passCodeView.setMessage("確認の為もう一度入力してください。");
            this.inputCount++;

            this.isStartCount = true;
            this.run();

        } else {

            // Later entries are compared with the first; on a mismatch inputCount stays 1, so the
            // user retries the confirmation without starting over.
            if(this.currentPasscode.equals(passcode)) {

                SavePasscodeTask savePasscodeTask = new SavePasscodeTask(this, this);
                savePasscodeTask.execute("UserData", passcode);

            } else {

                this.passCodeView.setMessage("パスコードが違います。");
                this.passCodeView.resetPasscode();

            }

        }

    }

    private void unsetPasscode(String currentPasscode, String passcode) {

        // An empty stored value is rejected before equals is reached.
        if(!DmmCommonUtil.isEmpty(currentPasscode) && currentPasscode.equals(passcode)) {

            DeletePasscodeTask deletePasscodeTask = new DeletePasscodeTask(this);
            // getFileStreamPath turns the name into an absolute path inside the app's private
            // files directory, since DeletePasscodeTask takes a path rather than a name.
            deletePasscodeTask.execute(this.getFileStreamPath("UserData").getPath());

        } else {

            this.passCodeView.setMessage("パスコードが違います。");
            this.passCodeView.resetPasscode();

        }

    }

    /**
     * パスコード入力キャンセル時
     */
    private void cancelPassCodeInput() {

        this.setResult(Activity.RESULT_CANCELED);

        // Cancelling set mode leaves no lock in use, while cancelling remove mode keeps the
        // existing lock in use.
        if (this.isConfigured) {
            PassCodeLibrary pcl = new PassCodeLibrary(this);
            pcl.setUsePassLock(0);
            pcl.setAppReleaseLock(true);
            pcl.setReleasePassLock(false);
        } else {
        	PassCodeLibrary pcl = new PassCodeLibrary(PassCodeSettingActivity.this);
    		pcl.setUsePassLock(1);
    		pcl.setAppReleaseLock(true);
    		pcl.setReleasePassLock(false);
		}

		this.setResult(RESULT_CANCELED, null);
        this.finish();

    }

    /**
     * 一定間隔で呼ばれ、所定回数経過後に入力欄をリセットする
     */
	@Override
	public void run() {

		// メッセージの処理
		this.handler.removeCallbacks(this);
		// Removing pending callbacks first keeps at most one post queued, including when
		// setPasscode calls run() directly.
		this.handler.postDelayed(this, this.handlerTime);

		if(this.isStartCount) {

			// Worked timing: the direct call counts from 0 to 1, the ticks at 100 to 400 ms reach
			// 5, and the tick at 500 ms clears the keypad and cancels the post just made, which
			// stops the loop.
			if(this.timeCount == this.flagCounts) {
				this.passCodeView.resetPasscode();
				this.isStartCount = false;
				this.timeCount = 0;
				this.handler.removeCallbacks(this);
			}

			this.timeCount++;

		}

	}

}

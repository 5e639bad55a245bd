/*
 * Reads the "UserData" file through FileUtil on a background thread and passes its text to the
 * callback on the UI thread. The failure callback runs whenever DmmCommonUtil.isEmpty reports the
 * value empty, so an empty result counts as a failure and is not passed on as a blank passcode.
 */
package com.galratix.app.passcode;

import android.content.Context;
import android.os.AsyncTask;

import com.galratix.app.common.DmmCommonUtil;
import com.galratix.app.common.FileUtil;

/**
 * パスコード読み込みタスク
 *
 */
public class LoadPasscodeTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private LoadPasscodeCallBack callback;

    public LoadPasscodeTask(Context context, LoadPasscodeCallBack callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        return FileUtil.readFileFromPhone(this.context, "UserData");
    }

    @Override
    protected void onPostExecute(String value) {

        if(DmmCommonUtil.isEmpty(value)) {
            this.callback.passcodeFileLoadFailed();
        } else {
            this.callback.passcodeFileLoadCompletion(value);
        }

    }

}
